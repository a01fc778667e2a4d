/*
 * Serializable payload for one supplier operation, with string identifiers, a kind and a
 * whole-number amount.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * The three nullable fields default to null, so decoded input may omit them.
 */
@Serializable
data class OperationRecordDistributionSupplierOperation(
    val idempotencyKey: String,
    val supplierId: String,
    val warehouseId: String,
    val kind: String,
    val amountTenge: Long,
    val receiptId: String? = null,
    val advanceId: String? = null,
    val method: String? = null,
)
