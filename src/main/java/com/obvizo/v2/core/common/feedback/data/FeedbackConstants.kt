/*
 * Maps each feedback name to an Android HapticFeedbackConstants value.
 */
package com.obvizo.v2.core.common.feedback.data

import android.view.HapticFeedbackConstants

object FeedbackConstants {
    enum class FeedbackName(val hapticFeedback: Int) {
        ACTIONTOOLBAR(HapticFeedbackConstants.VIRTUAL_KEY)
    }
}
