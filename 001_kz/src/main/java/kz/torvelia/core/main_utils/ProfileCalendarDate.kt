/*
 * Holds a date that formatted renders day.month.year, e.g. 5, 3, 2024 gives "05.03.2024".
 */
package kz.torvelia.core.main_utils

internal data class ProfileCalendarDate(
    val day: Int,
    val month: Int,
    val year: Int,
) {
    fun formatted(): String = "${day.toString().padStart(2, '0')}.${month.toString().padStart(2, '0')}.$year"
}
