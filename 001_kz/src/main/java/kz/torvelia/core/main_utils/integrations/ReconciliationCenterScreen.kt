/*
 * Builds a reconciliation card with these parts: a header, the connector status, per-entity cards
 * and a filter bar, followed by the mismatch table, the mismatch details and the audit panel. On
 * desktop the table sits beside the details and audit panel; otherwise they are stacked. The
 * screen keeps no copy of the hoisted state: every edit sends a copied
 * ReconciliationCenterPresentationState to onStateChange. An action picked in the details panel is
 * held locally as a pending mismatch and action pair. Only when the dialog confirms is it
 * forwarded to onAction, together with the external id and reason. The rc helpers map theme
 * colors, and severity or action strings, to display colors.
 */
package kz.torvelia.core.main_utils.integrations

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kz.torvelia.core.isDesktop
import kz.torvelia.core.operations.OperationReconciliationMismatchDto
import kz.torvelia.core.theme.optioColors

@Composable
fun ReconciliationCenterScreen(
    state: ReconciliationCenterPresentationState,
    onStateChange: (ReconciliationCenterPresentationState) -> Unit,
    onRefresh: () -> Unit,
    onRun: () -> Unit,
    onAction: (OperationReconciliationMismatchDto, String, String, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The pending pair lives only in this composable's remembered state, not in the hoisted state,
    // so a pending action is lost if the screen leaves composition.
    var pendingAction by remember { mutableStateOf<String?>(null) }
    var pendingMismatch by remember { mutableStateOf<OperationReconciliationMismatchDto?>(null) }
    // Falls back to the first mismatch when nothing is selected, so the table highlight and the
    // details panel agree on the first row; the value is null only when the list is empty.
    val selected = state.selectedMismatch ?: state.mismatches.firstOrNull()
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = rcCard()),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            ReconciliationHeader(state, onRefresh, onRun)
            ConnectorStatusCard(state.summary, state.loading, state.error, onRefresh)
            EntityReconciliationCards(state.summary?.entities.orEmpty())
            // Filter callbacks only copy the entity or severity into state; the state's mismatches
            // list applies them.
            ReconciliationFilterBar(
                state = state,
                onSearchChange = { onStateChange(state.copy(selectedEntity = it)) },
                onStatusChange = { onStateChange(state.copy(selectedSeverity = it)) },
            )
            if (isDesktop()) {
                // The weights give the table 1.25 / (1.25 + 0.85), about 60% of the row width.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    Column(Modifier.weight(1.25f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // The table gets only the selected id for highlighting; a click replaces
                        // selectedMismatch through a state copy.
                        ReconciliationMismatchTable(state.mismatches, selected?.mismatchId) { onStateChange(state.copy(selectedMismatch = it)) }
                    }
                    Column(Modifier.weight(0.85f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        ReconciliationMismatchDetails(selected) { mismatch, action ->
                            pendingMismatch = mismatch
                            pendingAction = action
                        }
                        ReconciliationAuditPanel(state.actionStatus)
                    }
                }
            } else {
                Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    ReconciliationMismatchTable(state.mismatches, selected?.mismatchId) { onStateChange(state.copy(selectedMismatch = it)) }
                    ReconciliationMismatchDetails(selected) { mismatch, action ->
                        pendingMismatch = mismatch
                        pendingAction = action
                    }
                    ReconciliationAuditPanel(state.actionStatus)
                }
            }
            // The error text is shown here in addition to being passed to the connector status
            // card above.
            if (state.error != null) Text(state.error, color = rcDanger())
        }
    }
    // The dialog is composed on every pass and receives the pending values, both null when nothing
    // is pending.
    ReconciliationActionDialog(
        mismatch = pendingMismatch,
        action = pendingAction,
        onDismiss = { pendingMismatch = null; pendingAction = null },
        onConfirm = { externalId, reason ->
            val m = pendingMismatch
            val a = pendingAction
            if (m != null && a != null) onAction(m, a, externalId, reason)
            pendingMismatch = null
            pendingAction = null
        },
    )
}

@Composable fun rcCard() = optioColors().card
@Composable fun rcSoft() = optioColors().cardStrong
@Composable fun rcSelected() = optioColors().accentSoft
@Composable fun rcAccent() = optioColors().accent
@Composable fun rcSuccess() = optioColors().success
@Composable fun rcWarning() = optioColors().warning
@Composable fun rcDanger() = optioColors().danger
@Composable fun rcTextPrimary() = optioColors().textPrimary
@Composable fun rcTextSecondary() = optioColors().textSecondary

/**
 * Matching ignores case, so "CRITICAL" also maps to danger; any other string, including an empty
 * one, gets the secondary text color.
 */
@Composable fun rcSeverity(severity: String) = when {
    severity.equals("critical", ignoreCase = true) -> rcDanger()
    severity.equals("warning", ignoreCase = true) -> rcWarning()
    else -> rcTextSecondary()
}

/**
 * The action is lowercased before matching, and unknown actions share the accent color with
 * "replay".
 */
@Composable fun rcActionColor(action: String) = when (action.lowercase()) {
    "replay" -> rcAccent()
    "map" -> rcSuccess()
    "ignore" -> rcTextSecondary()
    else -> rcAccent()
}
