/*
 * Renders a compact sync-status button for a desktop top bar, merging local queue counts (pending
 * and failed), network state and the operations bootstrap cache state into a tinted title, a
 * one-line subtitle and an optional pill badge. Tone, badge text and subtitle each come from their
 * own priority chain, so they can describe different conditions at once. Clicks go straight to the
 * caller's callback.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kz.torvelia.core.formatPlatformDateTime
import kz.torvelia.core.operations.OperationsBootstrapCacheState
import kz.torvelia.core.theme.optioColors

// Sync status button: a short title, a status subtitle and an optional badge with counts.
@Composable
private fun SyncTopBarButton(
    pendingCount: Int,
    failedCount: Int,
    isOnline: Boolean,
    bootstrapState: OperationsBootstrapCacheState,
    onClick: () -> Unit,
) {
    val colors = optioColors()
    // Counts both failed and pending items; below, it is used only to decide whether the badge is
    // shown.
    val total = pendingCount + failedCount
    val moduleErrorCount = bootstrapState.moduleErrors.size
    val refreshingCount = bootstrapState.refreshingModules.size
    // The first matching branch wins. For example, failed 0, module errors 2 and pending 3 gives
    // the danger tone with badge "2". Being offline only turns the title to danger when nothing is
    // failed, errored, pending or refreshing.
    val tone = when {
        failedCount > 0 -> colors.danger
        moduleErrorCount > 0 -> colors.danger
        pendingCount > 0 -> colors.accent
        refreshingCount > 0 || bootstrapState.isRefreshing -> colors.accent
        !isOnline -> colors.danger
        else -> colors.accent
    }
    // Follows nearly the same priority as tone, so the badge shows the count behind the chosen
    // colour.
    val badgeText = when {
        failedCount > 0 -> failedCount.toString()
        moduleErrorCount > 0 -> moduleErrorCount.toString()
        pendingCount > 0 -> pendingCount.toString()
        refreshingCount > 0 -> refreshingCount.toString()
        bootstrapState.isRefreshing -> "..."
        !isOnline -> "offline"
        else -> ""
    }
    // Ignores failed, pending and offline state and describes only the bootstrap cache, from
    // module errors down to no data.
    val subtitle = when {
        moduleErrorCount > 0 -> desktopTopBarText(DesktopTopBarText.ModuleErrors)
        refreshingCount > 0 || bootstrapState.isRefreshing -> desktopTopBarText(DesktopTopBarText.Refreshing)
        // The null check in this branch's condition is what guards the `!!`.
        bootstrapState.lastRefreshAt != null -> "${desktopTopBarText(DesktopTopBarText.Updated)} ${formatPlatformDateTime(bootstrapState.lastRefreshAt!!)}"
        bootstrapState.hasData -> desktopTopBarText(DesktopTopBarText.DataAvailable)
        else -> desktopTopBarText(DesktopTopBarText.NoData)
    }
    TextButton(onClick = onClick) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = desktopTopBarText(DesktopTopBarText.SyncShort),
                    color = tone,
                    fontWeight = FontWeight.SemiBold,
                )
                // The width cap and ellipsis stop a long timestamp from widening the top bar.
                Text(
                    text = subtitle,
                    color = colors.textMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.widthIn(max = 120.dp),
                )
            }
            // Lists the same conditions that give a non-empty badgeText, so the badge is never
            // drawn with the empty text.
            if (total > 0 || moduleErrorCount > 0 || refreshingCount > 0 || bootstrapState.isRefreshing || !isOnline) {
                Surface(
                    shape = RoundedCornerShape(999.dp),
                    color = tone.copy(alpha = 0.14f),
                    modifier = Modifier.height(22.dp),
                ) {
                    Box(contentAlignment = Alignment.Center, modifier = Modifier.padding(horizontal = 8.dp)) {
                        Text(
                            text = badgeText,
                            color = tone,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
        }
    }
}
