/*
 * Renders the editable from and to fields and a refresh button as children of a FlowRow, all
 * driven by MutableState holders the caller owns and shares with the refresh logic. The loading
 * flag disables every control while it is true, so the range cannot be edited and no second
 * refresh can be started mid-load. The warehouse value is never edited here; it is only handed on
 * to the refresh.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.core.operations.ManufacturingWorkspace

internal class ManufacturingWorkspaceFlowContent(
    private val scope: CoroutineScope,
    private val load: suspend (String, String, String) -> Result<ManufacturingWorkspace>,
    private val warehouse: MutableState<String>,
    private val from: MutableState<String>,
    private val to: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val loadError: MutableState<String?>,
    private val workspace: MutableState<in ManufacturingWorkspace>,
) {
    @Composable
    fun FlowRowScope.Content() {
        OutlinedTextField(
            value = from.value,
            onValueChange = { from.value = it },
            label = { ManufacturingWorkspaceFromLabel() },
            singleLine = true,
            enabled = !loading.value,
        )
        OutlinedTextField(
            value = to.value,
            onValueChange = { to.value = it },
            label = { ManufacturingWorkspaceToLabel() },
            singleLine = true,
            enabled = !loading.value,
        )
        // Keyed on scope, load and workspace only, so typing in the fields does not rebuild the
        // callback; it holds the state holders themselves rather than their current strings.
        val refresh = remember(scope, load, workspace) {
            RefreshCallback(
                scope = scope,
                loading = loading,
                loadError = loadError,
                load = load,
                warehouse = warehouse,
                from = from,
                to = to,
                workspace = workspace,
            )
        }
        TextButton(
            onClick = refresh,
            enabled = !loading.value,
        ) {
            // Gets the loading holder itself, not its value, so the label can react to the load
            // state on its own.
            ManufacturingWorkspaceRefreshLabel(loading)
        }
    }
}
