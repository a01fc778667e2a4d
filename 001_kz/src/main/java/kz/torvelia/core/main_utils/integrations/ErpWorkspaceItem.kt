/*
 * Renders the header item of a lazy list as a callable object. It shows a title, the number of
 * connectors that are both active and credentialed, the caller's issue count, action buttons and
 * the current error. Button clicks go to the callbacks passed in, and the create button writes
 * into the shared form state through erpWorkspaceContentEditor.
 */
package kz.torvelia.core.main_utils.integrations

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import kz.torvelia.core.operations.ErpWorkspace
import kz.torvelia.core.theme.optioColors

// Header item of the ERP workspace list: summary, actions and the last error.
internal class ErpWorkspaceItem(
    private val data: ErpWorkspace,
    private val issues: Int,
    private val onOpenImportCenter: (() -> Unit)?,
    private val refresh: () -> Unit,
    private val onLegacy: () -> Unit,
    private val form: MutableState<ErpForm?>,
    private val error: MutableState<String?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope) {
        scope.run {
            ErpCard {
                Text("ERP Integration Center", style = MaterialTheme.typography.headlineSmall)
                // A connector counts only with both flags set; for example, three active
                // connectors of which two have credentials give 2.
                val activeConnectors = data.connectors.count { it.active && it.hasCredential }
                Text(
                    "$activeConnectors активных подключений   ·   $issues требуют внимания",
                    color = optioColors().textSecondary,
                )
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Creating needs a writable workspace with at least one warehouse; otherwise
                    // the button is left out rather than disabled.
                    if (!data.readOnly && data.warehouses.isNotEmpty()) {
                        Button(
                            onClick = { erpWorkspaceContentEditor(data, form, null) },
                        ) { Text("Создать интеграцию", maxLines = 1) }
                    }
                    // The import-center button appears only when a handler was supplied.
                    onOpenImportCenter?.let { open ->
                        OutlinedButton(onClick = open) { Text("Перейти в Import Center", maxLines = 1) }
                    }
                    TextButton(onClick = refresh) { Text("Обновить", maxLines = 1) }
                    TextButton(onClick = onLegacy) { Text("Старый обмен ERP", maxLines = 1) }
                }
                // Reading the error state here means a new non-null message recomposes this item
                // and shows it in the danger colour.
                error.value?.let { Text(it, color = optioColors().danger) }
            }
        }
    }
}
