/*
 * A warehouse of a branch as stored locally for one account.
 */
package kz.torvelia.localdb

data class LocalWarehouse(
    val accountId: String,
    val organizationId: String,
    val branchId: String,
    val warehouseId: String,
    val name: String,
    val address: String,
    val isDefault: Boolean,
    val isActive: Boolean,
    val createdAtServer: Long?,
    val updatedAtServer: Long,
)
