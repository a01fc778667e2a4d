/*
 * Serializable upload payload carrying base64 file content, its declared byte size and its SHA-256
 * checksum; fields missing from the input take their defaults.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationVisitMediaUploadRequest(
    val fileName: String = "",
    val contentType: String = "image/jpeg",
    val base64Data: String = "",
    val sizeBytes: Long = 0,
    val checksumSha256: String = "",
)
