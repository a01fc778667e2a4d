/*
 * Renders the header of the exchange-history card: two filter chips switch between a messages view
 * and a links view, and a status select is shown. The caller owns showLinks and statusFilter as
 * MutableState, so these controls only write that state, and the caller's content reacts to it.
 */
package kz.torvelia.core.main_utils.integrations

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import kz.torvelia.core.operations.ErpConnector

internal class ErpHistoryItem(private val showLinks: MutableState<Boolean>, private val connector: ErpConnector?, private val statusFilter: MutableState<String>) {
    @Composable fun invoke(item: LazyItemScope) = ErpCard {
        Text("История обмена", style = MaterialTheme.typography.titleLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            val chipLabelOne: @Composable () -> Unit = { Text("Сообщения") }
            // The messages chip counts as selected whenever showLinks is false, so the two chips
            // act as one toggle.
            FilterChip(!showLinks.value, { showLinks.value = false }, chipLabelOne)
            // The links chip appears only when a connector is present. Without one, only the
            // messages chip can be clicked.
            if (connector != null) {
                val chipLabelTwo: @Composable () -> Unit = { Text("Связи Startup↔ERP") }
                FilterChip(showLinks.value, { showLinks.value = true }, chipLabelTwo)
            }
            // The select appears only in the messages view. Its options are the pair "" to "Все",
            // placed first, followed by stateLabels turned into a list of pairs. The chosen key is
            // written straight into statusFilter.
            if (!showLinks.value) ErpSelect(
                "Статус",
                statusFilter.value,
                listOf("" to "Все") + stateLabels.toList()
            ) { statusFilter.value = it }
        }
    }
}
