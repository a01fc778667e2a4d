/*
 * Desktop helpers for the photo loader: building a request from the payload, picking an image MIME
 * type and giving the localized error text.
 */
package kz.torvelia.core.operations

import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings

internal fun preparedRequestOrNull(photo: OperationOfflinePhotoPayload): OperationVisitMediaUploadRequest? =
    runCatching { photo.toVisitMediaUploadRequest() }.getOrNull()

/**
 * For example, "a.PNG?x=1" gives "png", which maps to image/png. Names with no dot or another
 * extension fall back to image/jpeg.
 */
internal fun contentTypeFromLocalName(value: String): String =
    when (value.lowercase().substringBefore('?').substringAfterLast('.')) {
        "png" -> "image/png"
        "webp" -> "image/webp"
        else -> "image/jpeg"
    }

internal fun photoUploadUnavailable(): String =
    OptioStrings.t(OptioStringKey.SyncPhotoUploadUnavailable)
