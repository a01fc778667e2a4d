/*
 * Serializable result with a status string and an optional production batch.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * A missing batch field decodes as null through its default.
 */
@Serializable
data class OperationProductionResolutionDto(
    val status: String,
    val batch: OperationProductionBatchDto? = null
)
