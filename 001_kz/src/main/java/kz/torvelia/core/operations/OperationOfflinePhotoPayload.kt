/*
 * Holds one photo queued for offline upload: its local reference, encoded data, checksum,
 * location, compression settings and upload progress, plus a check of its recorded size against
 * the upload limit.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable
import kz.torvelia.core.getPlatformTimeMillis

/**
 * Only localUri must be supplied; if createdAt is not given, it is read from the platform clock
 * when the object is built.
 */
@Serializable
data class OperationOfflinePhotoPayload(
    val localMediaId: String = "",
    val localUri: String,
    val title: String = "",
    val visitId: String = "",
    val counterpartyId: String = "",
    val mimeType: String = "",
    val fileName: String = "",
    val base64Data: String = "",
    val checksumSha256: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val originalSizeBytes: Long? = null,
    val maxUploadBytes: Long = 2500000L,
    val compressionQuality: Int = 78,
    val requiresCompression: Boolean = true,
    val compressionState: String = "pending",
    val uploadStatus: FieldEvidenceSyncStatus = FieldEvidenceSyncStatus.PENDING,
    val attempts: Int = 0,
    val lastError: String = "",
    val timeoutMs: Long = 30000L,
    val createdAt: Long = getPlatformTimeMillis(),
) {
    /**
     * An unknown size (null) counts as within the limit; otherwise the size must not exceed
     * maxUploadBytes, so with the default limit 2500000 bytes passes and 2500001 fails.
     */
    val isWithinUploadLimit: Boolean
        get() = originalSizeBytes == null || originalSizeBytes <= maxUploadBytes
}
