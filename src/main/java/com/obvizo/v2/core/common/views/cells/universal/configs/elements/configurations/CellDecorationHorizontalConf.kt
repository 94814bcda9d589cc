/*
 * Empty type used as the decoration configuration held by widget items.
 */
package com.obvizo.v2.core.common.views.cells.universal.configs.elements.configurations

class CellDecorationHorizontalConf
