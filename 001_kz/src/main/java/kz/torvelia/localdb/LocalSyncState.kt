/*
 * Sync progress of one resource of one branch of an account: the last successful sync, the server
 * cursor, the time of the record and the last error.
 */
package kz.torvelia.localdb

data class LocalSyncState(
    val accountId: String,
    val organizationId: String,
    val branchId: String,
    val resource: LocalSyncResource,
    val lastSuccessAt: Long?,
    val cursor: String?,
    val updatedAt: Long,
    val lastError: String?,
)
