/*
 * Serializable request to run a reconciliation; every field has a default, so an empty JSON object
 * decodes.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationReconciliationRunRequest(
    val connectorId: String = "1c",
    val entityTypes: List<String> = emptyList(),
    val idempotencyKey: String = "",
    val reason: String = ""
)
