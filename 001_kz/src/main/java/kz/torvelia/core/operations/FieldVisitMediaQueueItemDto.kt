/*
 * Holds one queued media record per file, with visit, location, upload status, attempt count,
 * error text and per-item size, retry and timeout limits, serialized for storage.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * On decode, absent properties take their defaults, so an entry without attempts reads as 0 with
 * retryLimit 5.
 */
@Serializable
data class FieldVisitMediaQueueItemDto(
    val localMediaId: String, val visitId: String, val customerId: String, val localUri: String, val mimeType: String,
    val fileSizeBytes: Long? = null, val checksumSha256: String = "", val timestamp: Long,
    val latitude: Double? = null, val longitude: Double? = null, val compressionState: String = "pending",
    val uploadStatus: FieldEvidenceSyncStatus = FieldEvidenceSyncStatus.PENDING,
    val attempts: Int = 0, val error: String = "", val maxUploadBytes: Long = 2_500_000L,
    val retryLimit: Int = 5, val timeoutMs: Long = 30_000L,
)
