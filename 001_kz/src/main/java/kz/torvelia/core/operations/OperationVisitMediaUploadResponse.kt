/*
 * Serializable reply that returns a media DTO and a visit DTO together; both are required.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationVisitMediaUploadResponse(
    val media: OperationVisitMediaDto,
    val visit: OperationVisitDto,
)
