/*
 * Describes a company by bin, name, work hours as an inclusive IntRange such as 9..18, a time
 * zone, and a balance that defaults to 100.
 */
package kz.torvelia.core.utils.model.data

import kotlin.ranges.IntRange
import kotlinx.datetime.TimeZone

data class CompanyProfile(
    val bin: String,
    val name: String,
    val workHours: IntRange,
    val timezone: TimeZone,
    val balance: Int = 100
)
