/*
 * Serializable sync states for a piece of field evidence.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
enum class FieldEvidenceSyncStatus {
    PENDING,
    SYNCING,
    SENT,
    FAILED,
    BLOCKED,
    CONFLICT,
}
