/*
 * Names whose cached route data a snapshot belongs to, and turns that into a file-name key.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Partitions locally cached route data by organization and user.
 */
@Serializable
data class OfflineRouteDaySnapshotScope(
    val organizationId: String,
    val userId: String,
) {
    /**
     * For example, organization "a/b" and user "u" give "a_b__u".
     */
    val storageKey: String
        get() = "${organizationId.safeSnapshotSegment()}__${userId.safeSnapshotSegment()}"

    fun isValid(): Boolean = organizationId.isNotBlank() && userId.isNotBlank()
}
