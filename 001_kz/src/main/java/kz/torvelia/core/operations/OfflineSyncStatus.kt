/*
 * Lists the serializable status values used by the offline sync code.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
enum class OfflineSyncStatus {
    PENDING,
    READY_TO_SEND,
    SYNCING,
    SENDING,
    SENT,
    FAILED,
    BLOCKED,
    CONFLICT,
    NEEDS_REVIEW,
}
