/*
 * Draws the top row of the forwarder delivery list as an item inside a lazy list. The left column
 * holds a title and an optional subtitle, and the right side holds a reload button. All inputs are
 * passed in through the constructor, so the class renders from state that its caller owns. The
 * button reads the shared `loading` flag, and the reload action it triggers is given `tripReload`,
 * `documents` and `errorMessage` to act on.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.theme.OptioThemeColors
import kz.torvelia.core.utils.model.data.UserProfile

internal class ForwarderDeliveryHeader(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val api: OptioOperationsApi,
    private val documents: MutableState<List<OperationMovementDocumentDto>>,
    private val errorMessage: MutableState<String?>,
    private val mobile: Boolean,
    private val mobileTitle: String?,
    private val statusSummaryOnly: Boolean,
    private val isForwarder: Boolean,
    private val colors: OptioThemeColors,
    private val profile: UserProfile,
    private val tripReload: MutableIntState,
) {
    /**
     * Declared as an extension on `LazyItemScope`, so it can only be called inside a lazy list
     * item block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // `weight(1f)` lets the text column take all width the button leaves, which keeps the
            // button at the row's end.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The first matching branch wins: a non-null mobile title, then status summary,
                // then mobile forwarder, then mobile, then desktop. For example, mobile = true,
                // mobileTitle = null, statusSummaryOnly = true shows the flight statuses text, not
                // the trip title.
                Text(
                    if (mobile && mobileTitle != null) {
                        mobileTitle
                    } else if (statusSummaryOnly) {
                        distributorText(DistributorText.FlightStatuses)
                    } else if (mobile && isForwarder) {
                        distributionMyTripTitle()
                    } else if (mobile) {
                        distributorText(DistributorText.Delivery)
                    } else {
                        distributorText(DistributorText.TodayDelivery)
                    },
                    color = colors.textPrimary,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                )
                // The subtitle appears on every non-mobile layout, but on mobile only for
                // forwarders; a null username falls back to the generic forwarder label.
                if (!mobile || isForwarder) {
                    Text(
                        "${profile.username ?: distributorText(DistributorText.Forwarder)} · ${distributorText(DistributorText.DeliverySubtitle)}",
                        color = colors.textSecondary,
                    )
                }
            }
            // The reload lambda is kept across recompositions and rebuilt only when one of the
            // listed keys changes.
            val reload = remember(scope, loading, api, documents, errorMessage) {
                forwarderDeliveryReload(scope, tripReload, api, loading, documents, errorMessage)
            }
            // The button is disabled while `loading` is true, so a reload cannot be started while
            // one is already marked in progress.
            TextButton(
                enabled = !loading.value,
                onClick = reload,
            ) {
                DistributorMain.buttonLabel()()
            }
        }
    }
}
