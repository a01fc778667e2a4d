/*
 * Renders the action buttons for one ERP connector. No button calls the backend itself: each
 * builds an ErpForm naming an operation and passes it to setForm for the caller to show. Every
 * form carries the connector id as a hidden value.
 */
package kz.torvelia.core.main_utils.integrations

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import kz.torvelia.core.operations.ErpConnector
import kz.torvelia.core.operations.ErpWorkspace

@Composable
internal fun ErpConnectorActions(
    connector: ErpConnector,
    workspace: ErpWorkspace,
    setForm: (ErpForm?) -> Unit,
) {
    // The add-rule button calls policyForm without an entity, the same builder the per-policy edit
    // button calls with one.
    Button(onClick = { setForm(policyForm(connector)) }) { Text("Добавить правило") }
    TextButton(onClick = { setForm(endpointForm(workspace, connector)) }) { Text("Изменить") }
    TextButton(
        onClick = {
            setForm(
                ErpForm(
                    "Выдать ключ",
                    "rotate",
                    hiddenValues = mapOf("connectorId" to connector.id),
                    message = "Новый ключ доступен при выдаче. Предыдущий ключ будет отозван.",
                ),
            )
        },
    ) { Text("Новый ключ") }
    // Revoke appears only when a credential exists, while the rotate button above is always
    // offered.
    if (connector.hasCredential) {
        TextButton(
            onClick = {
                setForm(
                    ErpForm(
                        "Отозвать ключ",
                        "credentials/revoke",
                        hiddenValues = mapOf("connectorId" to connector.id),
                        message = "Внешняя система потеряет доступ. Отправка Webhook приостановится.",
                    ),
                )
            },
        ) { Text("Отозвать") }
    }
    // This guard keeps options non-empty, so options.first() below cannot throw, and the first
    // policy's entity becomes the preselected choice.
    if (connector.policies.isNotEmpty()) {
        // Each option pairs an entity key with its label from entities and falls back to the raw
        // key when no label is found.
        TextButton(
            onClick = {
                val options = connector.policies.map { it.entity to (entities[it.entity] ?: it.entity) }
                setForm(
                    ErpForm(
                        "Сопоставить ID",
                        "mappings",
                        listOf(
                            DraftField("entity", "Сущность", options.first().first, options),
                            DraftField("externalId", "Внешний ID"),
                            DraftField("internalId", "ID записи Optio"),
                            DraftField("reason", "Причина"),
                        ),
                        hiddenValues = mapOf("connectorId" to connector.id),
                    ),
                )
            },
        ) { Text("Сопоставление ID") }
    }
}
