/*
 * Holds, as a kotlinx-serializable record, a manufacturing job's good and rejected output, batch
 * details and consumed materials, with quantities kept as strings.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class PostManufacturingJob(
    val jobId: String,
    val idempotencyKey: String,
    val goodQuantity: String,
    val rejectQuantity: String,
    val rejectReason: String,
    val batchNumber: String,
    val expiry: String,
    val materials: List<ManufacturingConsumptionInput>,
)
