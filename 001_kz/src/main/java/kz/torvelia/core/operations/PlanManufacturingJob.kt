/*
 * Serializable record of a planned manufacturing run; quantity and date stay unparsed strings.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class PlanManufacturingJob(
    val warehouseId: String,
    val versionId: String,
    val plannedOn: String,
    val plannedQuantity: String,
    val note: String,
)
