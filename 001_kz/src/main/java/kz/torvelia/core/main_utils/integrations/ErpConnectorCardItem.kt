/*
 * Renders one connector as a card: its name, its webhook profile line, a row of workspace actions
 * and one row of actions per policy. The connector, the workspace and the shared form state all
 * come from the caller. The same formDelegate state is handed to every action composable, so each
 * row works against one form slot.
 */
package kz.torvelia.core.main_utils.integrations

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import kz.torvelia.core.operations.ErpConnector
import kz.torvelia.core.operations.ErpWorkspace

internal class ErpConnectorCardItem(private val connector: ErpConnector, private val data: ErpWorkspace, private val formDelegate: MutableState<ErpForm?>) {
    @Composable fun invoke(item: LazyItemScope) = ErpCard {
        Text(connector.name, style = MaterialTheme.typography.titleLarge)
        val webhookProfile = connector.webhookProfile
        // A null webhookProfile falls back to the fixed text "не назначен" instead of printing
        // null.
        val webhookLabel = "Webhook · ${webhookProfile ?: "не назначен"}"
        Text(webhookLabel)
        // Read-only workspaces hide only this action row, while the policy rows below still
        // render.
        if (!data.readOnly) FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { ErpConnectorActions(connector, data) { formDelegate.value = it } }
        // A divider precedes each policy row, so an empty policy list adds no dividers or rows.
        connector.policies.forEach { p ->
            HorizontalDivider(); FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                ErpPolicyActions(p, data, connector) { formDelegate.value = it }
            }
        }
    }
}
