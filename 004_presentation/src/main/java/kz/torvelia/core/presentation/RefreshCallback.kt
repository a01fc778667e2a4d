/*
 * Wraps the refresh as a plain no-argument function so it can be passed straight to an onClick
 * parameter.
 */
package kz.torvelia.core.presentation

import androidx.compose.runtime.MutableState
import kz.torvelia.core.operations.ManufacturingWorkspace
import kotlinx.coroutines.CoroutineScope

internal class RefreshCallback(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val loadError: MutableState<String?>,
    private val load: suspend (String, String, String) -> Result<ManufacturingWorkspace>,
    private val warehouse: MutableState<String>,
    private val from: MutableState<String>,
    private val to: MutableState<String>,
    private val workspace: MutableState<in ManufacturingWorkspace>,
) : () -> Unit {
    override fun invoke() {
        // Forwards the state holders themselves rather than snapshots, so each click works on the
        // fields' contents at that moment.
        refreshWorkspace(scope, loading, loadError, load, warehouse, from, to, workspace)
    }
}
