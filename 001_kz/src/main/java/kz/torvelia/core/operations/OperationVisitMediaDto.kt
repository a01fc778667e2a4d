package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Media attachment of an operations visit.
 */
@Serializable
data class OperationVisitMediaDto(
    val mediaId: String,
    val visitId: String,
    val fileName: String,
    val contentType: String,
    val sizeBytes: Long,
    val checksumSha256: String,
    val mediaUrl: String,
    val uploadedAt: Long,
)
