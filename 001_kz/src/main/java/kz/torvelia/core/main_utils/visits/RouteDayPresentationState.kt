/*
 * Turns a route day's stops into what the visits screen shows: a summary snapshot, filter chips
 * with their filtered lists, and status titles, colours, distances and money amounts. Every status
 * decision goes through the routeDayIs* predicates on free-form status strings. Those predicates
 * feed the snapshot counts, the available filters and the filtered lists alike, so a status added
 * to one set moves through all three. Each localized text comes from visitText with Russian,
 * Kazakh, English and Turkish variants in that order.
 */
package kz.torvelia.core.main_utils.visits

import androidx.compose.ui.graphics.Color
import kz.torvelia.core.GeoCoordinates
import kz.torvelia.core.operations.OperationRouteDayDto
import kz.torvelia.core.operations.OperationRouteStopDto
import kz.torvelia.core.theme.OptioThemeColors
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * The when is used as a return value, so it must cover every filter, and adding a
 * RouteDayStopFilter value fails to compile until it gets a title here.
 */
fun RouteDayStopFilter.localizedTitle(): String {
    return when (this) {
        RouteDayStopFilter.All -> visitText("Все", "Барлығы", "All", "Tümü")
        RouteDayStopFilter.Planned -> visitText("План", "Жоспар", "Planned", "Plan")
        RouteDayStopFilter.Active -> visitText("Активный", "Белсенді", "Active", "Aktif")
        RouteDayStopFilter.Completed -> visitText("Выполнено", "Орындалды", "Completed", "Tamamlandı")
        RouteDayStopFilter.Skipped -> visitText("Пропущено", "Өткізіп жіберілді", "Skipped", "Atlandı")
        RouteDayStopFilter.Debt -> visitText("Долг", "Қарыз", "Debt", "Borç")
        RouteDayStopFilter.Problems -> visitText("Проблемы", "Мәселелер", "Issues", "Sorunlar")
        RouteDayStopFilter.PendingSync -> visitText("Синхронизация", "Синхрондау", "Sync", "Senkronizasyon")
    }
}

fun OperationRouteDayDto.toRouteDayUiSnapshot(currentLocation: GeoCoordinates?): RouteDayUiSnapshot {
    // Next stop: lowest-sequence planned stop, else the first active one, else the lowest-sequence stop.
    val activeStop = stops.firstOrNull { it.status.routeDayIsActive() }
    // activeStop is the first active stop in list order, not the one with the lowest sequence.
    val nextStop = stops.filter { it.status.routeDayIsPlanned() }.minByOrNull { it.sequence }
        ?: activeStop
        ?: stops.minByOrNull { it.sequence }

    // Arguments are positional, so their order must follow RouteDayUiSnapshot's parameters. Each
    // count takes the larger of the server summary and the local tally, so plannedVisits 3 with 5
    // planned stops gives 5. Progress is rounded and then clamped, so 104.6 becomes 100. The next
    // visit id is empty when there are no stops.
    return RouteDayUiSnapshot(
        stops.isEmpty(),
        summary.plannedVisits.coerceAtLeast(stops.count { it.status.routeDayIsPlanned() }),
        summary.completedVisits.coerceAtLeast(stops.count { it.status.routeDayIsCompleted() }),
        summary.skippedVisits.coerceAtLeast(stops.count { it.status.routeDayIsSkipped() }),
        summary.routeProgressPercent.roundToInt().coerceIn(0, 100),
        summary.activeVisitId.isNotBlank() || stops.any { it.status.routeDayIsActive() },
        nextStop?.visitId.orEmpty(),
        stops.any { it.overdueDebt > 0 },
        stops.any { it.creditLimitExceeded },
        currentLocation != null,
        stops.count { it.latitude != null && it.longitude != null },
        stops.count { it.syncStatus.equals("pending", ignoreCase = true) },
        stops.count { it.syncStatus.equals("failed", ignoreCase = true) },
    )
}

/**
 * All is always offered and comes first. The order of the add calls fixes the chip order, and a
 * chip other than All is added only when at least one stop matches it.
 */
fun List<OperationRouteStopDto>.routeDayAvailableFilters(): List<RouteDayStopFilter> {
    return buildList {
        add(RouteDayStopFilter.All)
        if (this@routeDayAvailableFilters.any { it.status.routeDayIsPlanned() }) add(RouteDayStopFilter.Planned)
        if (this@routeDayAvailableFilters.any { it.status.routeDayIsActive() }) add(RouteDayStopFilter.Active)
        if (this@routeDayAvailableFilters.any { it.status.routeDayIsCompleted() }) add(RouteDayStopFilter.Completed)
        if (this@routeDayAvailableFilters.any { it.status.routeDayIsSkipped() }) add(RouteDayStopFilter.Skipped)
        if (this@routeDayAvailableFilters.any { it.overdueDebt > 0 || it.creditLimitExceeded }) add(RouteDayStopFilter.Debt)
        // && binds tighter than ||, so a missing photo counts only when one is required.
        if (this@routeDayAvailableFilters.any { it.warnings.isNotEmpty() || !it.checklistCompleted || it.photoRequired && !it.photoCompleted }) {
            add(RouteDayStopFilter.Problems)
        }
        // The true argument is ignoreCase, so "PENDING" and "Failed" both match.
        if (this@routeDayAvailableFilters.any { it.syncStatus.equals("pending", true) || it.syncStatus.equals("failed", true) }) {
            add(RouteDayStopFilter.PendingSync)
        }
    }
}

/**
 * Each predicate here must stay identical to its check in routeDayAvailableFilters, or an offered
 * chip could show an empty list. All returns the receiver itself.
 */
fun List<OperationRouteStopDto>.routeDayFilteredStops(filter: RouteDayStopFilter): List<OperationRouteStopDto> {
    return when (filter) {
        RouteDayStopFilter.All -> this
        RouteDayStopFilter.Planned -> filter { it.status.routeDayIsPlanned() }
        RouteDayStopFilter.Active -> filter { it.status.routeDayIsActive() }
        RouteDayStopFilter.Completed -> filter { it.status.routeDayIsCompleted() }
        RouteDayStopFilter.Skipped -> filter { it.status.routeDayIsSkipped() }
        RouteDayStopFilter.Debt -> filter { it.overdueDebt > 0 || it.creditLimitExceeded }
        RouteDayStopFilter.Problems -> filter {
            it.warnings.isNotEmpty() || !it.checklistCompleted || it.photoRequired && !it.photoCompleted
        }
        RouteDayStopFilter.PendingSync -> filter {
            it.syncStatus.equals("pending", true) || it.syncStatus.equals("failed", true)
        }
    }
}

/**
 * Kotlin's uppercase() does not depend on the device locale, so matching ignores case everywhere.
 * A status that is in none of these sets falls into no bucket.
 */
fun String.routeDayIsPlanned(): Boolean {
    return this.uppercase() in setOf("PLANNED", "ASSIGNED")
}

fun String.routeDayIsActive(): Boolean {
    return this.uppercase() in setOf("ON_ROUTE", "ARRIVED", "STARTED", "IN_PROGRESS")
}

fun String.routeDayIsCompleted(): Boolean {
    return this.uppercase() in setOf("DONE", "COMPLETED")
}

fun String.routeDayIsSkipped(): Boolean {
    return this.uppercase() == "SKIPPED"
}

fun String.routeDayCanStart(): Boolean =
    routeDayIsPlanned()

/**
 * A stop that is already completed still counts as finishable.
 */
fun String.routeDayCanFinish(): Boolean =
    routeDayIsActive() || routeDayIsCompleted()

/**
 * A stop that is already skipped still counts as skippable.
 */
fun String.routeDayCanSkip(): Boolean =
    routeDayIsPlanned() || routeDayIsActive() || routeDayIsSkipped()

fun OperationRouteStopDto.routeDayChecklistSatisfied(): Boolean {
    return !checklistRequired || checklistCompleted
}

fun OperationRouteStopDto.routeDayPhotoSatisfied(): Boolean {
    return !photoRequired || photoCompleted
}

fun OperationRouteStopDto.routeDayRequirementsSatisfied(): Boolean {
    return routeDayChecklistSatisfied() && routeDayPhotoSatisfied()
}

/**
 * Any unlisted status, including ASSIGNED or an unknown one, is titled Planned.
 */
fun String.routeDayStatusTitle(): String {
    return when (uppercase()) {
        "STARTED", "ON_ROUTE", "IN_PROGRESS", "ARRIVED" -> visitText("В работе", "Жұмыста", "In progress", "Devam ediyor")
        "COMPLETED", "DONE" -> visitText("Готов", "Дайын", "Done", "Tamamlandı")
        "SKIPPED" -> visitText("Пропущено", "Өткізіп жіберілді", "Skipped", "Atlandı")
        else -> visitText("План", "Жоспар", "Planned", "Plan")
    }
}

fun String.routeDayStatusColor(colors: OptioThemeColors): Color {
    return when {
        routeDayIsActive() -> colors.accent
        routeDayIsCompleted() -> colors.success
        routeDayIsSkipped() -> colors.warning
        else -> colors.textSecondary
    }
}

/**
 * Values under 1000 are shown as whole metres, so 437.6 gives 438 m. Larger values are rounded to
 * tenths of a kilometre: 1534 / 100 = 15.34, which rounds to 15, and 15 / 10 gives 1.5 km.
 */
fun Double.routeDayDistanceText(): String {
    return if (this < 1000) {
        visitText("{value} м", "{value} м", "{value} m", "{value} m", "value" to roundToInt().toString())
    } else {
        visitText("{value} км", "{value} км", "{value} km", "{value} km", "value" to ((this / 100.0).roundToInt() / 10.0).toString())
    }
}

/**
 * The digits are grouped in threes from the right, so 1234567 reverses to "7654321", is chunked
 * and joined as "765 432 1", and reverses back to "1 234 567 ₸".
 */
fun Long.routeDayMoneyText(): String {
    return toString()
        .reversed()
        .chunked(3)
        .joinToString(" ")
        .reversed() + " ₸"
}

/**
 * Rounds to five decimal places, so 43.2389671 becomes 4323896.71, rounds to 4323897 and divides
 * back to 43.23897.
 */
fun Double.shortGeo(): String {
    return ((this * 100000.0).roundToInt() / 100000.0).toString()
}
