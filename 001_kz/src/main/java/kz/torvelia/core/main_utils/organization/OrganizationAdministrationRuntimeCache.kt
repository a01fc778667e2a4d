/*
 * Keeps one in-memory snapshot of an organization's administration data so it can be reused
 * instead of reloaded. save replaces that snapshot and records the current platform time. load
 * returns the snapshot only for the same organization id while it is still fresh, and returns null
 * otherwise, after which callers must fetch the data and save it again. Saving a different
 * organization drops the previous one.
 */
package kz.torvelia.core.main_utils.organization

import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.operations.OperationBranchDto
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OperationOrganizationModuleDto
import kz.torvelia.core.operations.OperationProductDto
import kz.torvelia.core.operations.OperationStockBalanceDto
import kz.torvelia.core.operations.OperationUserDto
import kz.torvelia.core.operations.OperationWarehouseDto

internal object OrganizationAdministrationRuntimeCache {

    private var snapshot: OrganizationAdministrationRuntimeSnapshot? = null

    fun load(organizationId: String): OrganizationAdministrationRuntimeSnapshot? {
        val current = snapshot ?: return null
        if (current.organizationId != organizationId) return null
        // Cached data expires after five minutes.
        if (getPlatformTimeMillis() - current.loadedAt > 300_000L) return null
        // This line is reached only when the ids match and no more than 300,000 ms have passed: if
        // the snapshot was saved at 1,000,000, a load at 1,300,000 still returns it, but a load at
        // 1,300,001 returns null.
        return current
    }

    fun save(
        organizationId: String,
        branches: List<OperationBranchDto>,
        employees: List<OperationUserDto>,
        modules: List<OperationOrganizationModuleDto>,
        warehouses: List<OperationWarehouseDto>,
        products: List<OperationProductDto>,
        stockBalances: List<OperationStockBalanceDto>,
        movementDocuments: List<OperationMovementDocumentDto>
    ) {
        snapshot = OrganizationAdministrationRuntimeSnapshot(
            organizationId = organizationId,
            loadedAt = getPlatformTimeMillis(),
            branches = branches,
            employees = employees,
            modules = modules,
            warehouses = warehouses,
            products = products,
            stockBalances = stockBalances,
            movementDocuments = movementDocuments
        )
    }
}
