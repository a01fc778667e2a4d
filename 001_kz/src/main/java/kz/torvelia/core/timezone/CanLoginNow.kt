/*
 * Returns true only when the given zone and the device zone show the same current hour and that
 * hour is in allowedHours, so zones an hour apart always fail.
 */
package kz.torvelia.core.timezone

import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

fun canLoginNow(timezone: TimeZone, allowedHours: IntRange): Boolean {
    val now = Clock.System.now()
    val serverHour = now.toLocalDateTime(timezone).hour
    val deviceHour = now.toLocalDateTime(TimeZone.currentSystemDefault()).hour
    return serverHour == deviceHour && serverHour in allowedHours
}
