/*
 * Holds a daily time range as two kotlinx.datetime LocalTime values, compared by value.
 */
package kz.torvelia.core.utils.model.data

import kotlinx.datetime.LocalTime

data class WorkHours(
    val start: LocalTime,
    val end: LocalTime
)
