/*
 * Holds precomputed route-day figures for display: stop counts, progress percent, active and next
 * visit, warning flags, GPS, map points and sync counts.
 */
package kz.torvelia.core.main_utils.visits

data class RouteDayUiSnapshot(
    val isEmpty: Boolean,
    val planned: Int,
    val completed: Int,
    val skipped: Int,
    val progressPercent: Int,
    val hasActiveVisit: Boolean,
    val nextVisitId: String,
    val hasDebtWarning: Boolean,
    val hasCreditLimitWarning: Boolean,
    val hasGps: Boolean,
    val mapPointCount: Int,
    val pendingSyncCount: Int,
    val failedSyncCount: Int,
)
