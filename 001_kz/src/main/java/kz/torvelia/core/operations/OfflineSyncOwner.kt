/*
 * Serializable pair of user and organization ids that marks who owns offline sync data.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OfflineSyncOwner(
    val userId: String,
    val organizationId: String,
) {
    companion object {
        /**
         * Null while the session snapshot holds no value.
         */
        fun current(): OfflineSyncOwner? = OptioCoreSessionStore.snapshot.value?.owner
    }
}
