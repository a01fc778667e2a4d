/*
 * Serializable request data: idempotency key, external id and reason are required; other fields
 * default empty.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, any missing actor, branch or warehouse field takes its default.
 */
@Serializable
data class OperationReconciliationMapRequest(
    val idempotencyKey: String,
    val externalId: String,
    val reason: String,
    val actor: String = "",
    val branchId: String = "",
    val warehouseId: String = ""
)
