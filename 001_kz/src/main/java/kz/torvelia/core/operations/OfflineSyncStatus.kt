/*
 * Lists the serializable status values used by the offline sync code.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
enum class OfflineSyncStatus {
    PENDING,
    SYNCING,
    SENDING,
    SENT,
    FAILED,
    BLOCKED,
    CONFLICT,
}
