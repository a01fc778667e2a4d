/*
 * A branch of an organization as stored locally for one account.
 */
package kz.torvelia.localdb

data class LocalBranch(
    val accountId: String,
    val organizationId: String,
    val branchId: String,
    val name: String,
    val city: String,
    val address: String,
    val timeZoneId: String,
    val defaultWarehouseId: String,
    val isActive: Boolean,
    val createdAtServer: Long?,
    val updatedAtServer: Long,
)
