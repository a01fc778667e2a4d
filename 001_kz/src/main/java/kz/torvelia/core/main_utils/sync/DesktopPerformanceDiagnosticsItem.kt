/*
 * Shows the desktop performance diagnostics card, built from the recorded API request diagnostics,
 * the offline sync state and the bootstrap cache state, with a clear action bound to
 * OperationsApiDiagnostics.
 */
package kz.torvelia.core.main_utils.sync

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import kz.torvelia.core.operations.OfflineSyncState
import kz.torvelia.core.operations.OperationApiRequestDiagnostic
import kz.torvelia.core.operations.OperationsApiDiagnostics
import kz.torvelia.core.operations.OperationsBootstrapCacheState

@Composable
internal fun DesktopPerformanceDiagnosticsItem(
    state: OfflineSyncState,
    apiDiagnostics: State<List<OperationApiRequestDiagnostic>>,
    bootstrapState: State<OperationsBootstrapCacheState?>,
) {
    // Remembering the bound clear reference, keyed on the OperationsApiDiagnostics object, keeps
    // one lambda instance across recompositions instead of handing the card a new onClear each
    // time.
    DesktopPerformanceDiagnosticsCard(
        requests = apiDiagnostics.value,
        state = state,
        bootstrapState = bootstrapState.value,
        onClear = remember(OperationsApiDiagnostics) { OperationsApiDiagnostics::clear },
    )
}
