/*
 * Holds a filter choice's id and title, plus a count that defaults to null.
 */
package kz.torvelia.core.main_utils

data class MobileFilterOption(
    val id: String,
    val title: String,
    val count: Int? = null
)
