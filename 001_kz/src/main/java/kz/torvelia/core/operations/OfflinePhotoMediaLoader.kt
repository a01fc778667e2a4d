/*
 * Builds a visit media upload request for an offline photo. A request built from the payload alone
 * is preferred; otherwise the local file is read, size-checked and Base64-encoded. Every failure,
 * including a missing file or an oversized photo, comes back as a failed Result instead of being
 * thrown.
 */
package kz.torvelia.core.operations

import java.io.File
import java.net.URI
import java.util.Base64

internal object OfflinePhotoMediaLoader {
    suspend fun load(photo: OperationOfflinePhotoPayload): Result<OperationVisitMediaUploadRequest> = runCatching {
        // preparedRequestOrNull swallows its own exceptions, so any failure there falls through to
        // reading the local file.
        preparedRequestOrNull(photo) ?: run {
            val local = readDesktopBytes(photo)
            photo.toVisitMediaUploadRequest(
                encodedData = Base64.getEncoder().encodeToString(local.bytes),
                contentType = local.contentType,
                preferredFileName = local.fileName,
                sizeBytes = local.bytes.size.toLong(),
            )
        }
    }

    private fun readDesktopBytes(photo: OperationOfflinePhotoPayload): LocalPhotoBytes {
        // A file: URI goes through URI so its escapes are decoded. Any other value is used as a
        // plain path.
        val file = if (photo.localUri.startsWith("file:", ignoreCase = true)) {
            File(URI(photo.localUri))
        } else {
            File(photo.localUri)
        }
        require(file.isFile) { photoUploadUnavailable() }
        val bytes = file.readBytes()
        // The check runs only after the whole file is in memory, and it allows a size exactly
        // equal to the limit.
        require(bytes.size <= photo.maxUploadBytes) { "Photo upload payload is larger than ${photo.maxUploadBytes} bytes" }
        return LocalPhotoBytes(
            bytes = bytes,
            contentType = contentTypeFromLocalName(file.name),
            fileName = photo.fileName.ifBlank { file.name },
        )
    }
}
