/*
 * Renders a full-width card with sync status for a route day: counts of pending and failed
 * operations, plus the first warning from the latest transition. The counts come from the last
 * transition when it has sync data, and otherwise from the route day. Any failed operation
 * switches the card fill, border and title to the danger color.
 */
package kz.torvelia.core.main_utils.visits

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.operations.OperationRouteDayDto
import kz.torvelia.core.operations.OperationVisitTransitionResponse
import kz.torvelia.core.theme.optioColors

@Composable
fun RouteSyncIndicator(routeDay: OperationRouteDayDto, lastTransition: OperationVisitTransitionResponse?) {
    val colors = optioColors()
    // A transition's sync fully replaces the route day's. So a transition reporting 0 failed hides
    // 2 failed on the route day.
    val sync = lastTransition?.sync ?: routeDay.sync
    // Only the first warning is shown. There is none when no transition is given or its warning
    // list is empty.
    val warning = lastTransition?.warnings?.firstOrNull()
    // Only failedOperations > 0 triggers danger styling. Pending operations alone keep the normal
    // card colors.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = if (sync.failedOperations > 0) colors.danger.copy(alpha = 0.08f) else colors.cardStrong,
        border = BorderStroke(1.dp, if (sync.failedOperations > 0) colors.danger.copy(alpha = 0.35f) else colors.border),
    ) {
        Row(
            modifier = Modifier.padding(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                visitText("Синхронизация", "Синхрондау", "Sync", "Senkronizasyon"),
                color = if (sync.failedOperations > 0) colors.danger else colors.success,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
            // A warning is appended after a " · " separator. With maxLines 1, a long warning is
            // cut with an ellipsis instead of wrapping.
            Text(
                visitText("{pending} ожидает · {failed} ошибок", "{pending} күтуде · {failed} қате", "{pending} pending · {failed} errors", "{pending} bekliyor · {failed} hata", "pending" to sync.pendingOperations.toString(), "failed" to sync.failedOperations.toString()) +
                    warning?.let { " · $it" }.orEmpty(),
                color = colors.textSecondary,
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}
