/*
 * Builds top-bar helpers for the desktop screen. One picks the first enabled menu id from a list
 * of candidates. The other condenses the operations bootstrap cache state into a one-line search
 * summary with an object count, a status, and the last refresh time.
 */
package kz.torvelia.core.main_utils

import kz.torvelia.core.formatPlatformDateTime
import kz.torvelia.core.operations.OperationsBootstrapCacheState
import kz.torvelia.core.utils.model.data.MenuItem

// Returns the first of the given ids that belongs to an enabled menu item.
internal fun List<MenuItem>.firstAvailableMenuId(
    vararg ids: String
): String? {
    // The result follows the order of the candidate ids, not the menu order; disabled items never
    // match, and null is returned when none match.
    val enabledIds = filter { it.enabled }.map { it.id }.toSet()
    return ids.firstOrNull { id -> id in enabledIds }
}

internal fun OperationsBootstrapCacheState.toGlobalSearchSummary(): String {
    // Missing data counts as zero, so the total is defined before the first load.
    val branchesCount = data?.profile?.branches?.size ?: 0
    val recentMovementsCount = data?.recentMovementDocuments?.size ?: 0
    val totalObjects =
        branchesCount + warehouses.size + products.size + counterparties.size + recentMovementsCount
    val errors = moduleErrors.size
    val refreshed = lastRefreshAt?.let { formatPlatformDateTime(it) }
        ?: desktopTopBarText(DesktopTopBarText.NoRefresh)
    // Errors outrank an ongoing refresh. With 2 errors while refreshing, the error segment is
    // shown and module names are omitted.
    return when {
        errors > 0 ->
            "$totalObjects ${desktopTopBarText(DesktopTopBarText.Objects)} · " +
                "${desktopTopBarText(DesktopTopBarText.ModuleErrors)}: $errors · " +
                refreshed
        refreshingModules.isNotEmpty() ->
            "$totalObjects ${desktopTopBarText(DesktopTopBarText.Objects)} · " +
                "${desktopTopBarText(DesktopTopBarText.Refreshing)}: " +
                refreshingModules.joinToString { module -> module.name }
        else ->
            "$totalObjects ${desktopTopBarText(DesktopTopBarText.Objects)} · " +
                refreshed
    }
}
