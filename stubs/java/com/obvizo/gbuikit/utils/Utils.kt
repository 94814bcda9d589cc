/* Stand-in for the maker's UI kit library, which no registry serves: the one helper the app calls. */
package com.obvizo.gbuikit.utils

object Utils {
    fun isStringValid(value: String?) = !value.isNullOrBlank()
}
