/*
 * Classifies why an offline sync attempt failed or was only saved locally.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
enum class OfflineSyncErrorCategory {
    LOCAL_SAVED,
    NETWORK,
    SERVER,
    ACCESS,
    VALIDATION,
    CONFLICT,
    SESSION,
    DUPLICATE,
    PHOTO_UPLOAD,
    UNKNOWN,
}
