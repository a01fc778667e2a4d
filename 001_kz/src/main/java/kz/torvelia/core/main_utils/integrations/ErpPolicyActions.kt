/*
 * Renders one policy row: a summary line with entity, owner and mode, then buttons that open forms
 * through setForm.
 */
package kz.torvelia.core.main_utils.integrations

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kz.torvelia.core.operations.ErpConnector
import kz.torvelia.core.operations.ErpPolicy
import kz.torvelia.core.operations.ErpWorkspace

@Composable
internal fun ErpPolicyActions(
    policy: ErpPolicy,
    workspace: ErpWorkspace,
    connector: ErpConnector,
    setForm: (ErpForm?) -> Unit,
) {
    // Owner "ERP" gets the external label, and any other owner value is shown as Optio.
    Text("${entities[policy.entity]} · ${if (policy.owner == "ERP") "Внешняя ERP" else "Optio"} · ${modes[policy.mode]}", Modifier.padding(vertical = 9.dp))
    // Both buttons stay hidden in a read-only workspace.
    if (!workspace.readOnly) TextButton(onClick = { setForm(policyForm(connector, policy.entity)) }) { Text("Изменить") }
    // Export needs an Optio-owned policy on an active connector with a webhook profile, and it
    // sends both connector id and entity as hidden values.
    if (!workspace.readOnly && policy.owner == "OPTIO" && connector.active && connector.webhookProfile != null) {
        TextButton(
            onClick = {
                setForm(ErpForm("Запросить экспорт", "exports", hiddenValues = mapOf("connectorId" to connector.id, "entity" to policy.entity), message = "${entities[policy.entity]} · ${connector.warehouseName}"))
            },
        ) { Text("Экспорт") }
    }
}
