/*
 * Holds one organization's administration data as an immutable record that the runtime cache
 * stores and returns whole.
 */
package kz.torvelia.core.main_utils.organization

import kz.torvelia.core.operations.OperationBranchDto
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OperationOrganizationModuleDto
import kz.torvelia.core.operations.OperationProductDto
import kz.torvelia.core.operations.OperationStockBalanceDto
import kz.torvelia.core.operations.OperationUserDto
import kz.torvelia.core.operations.OperationWarehouseDto

/**
 * The lists are the references passed to save. load checks organizationId and loadedAt, a platform
 * millisecond timestamp set at save time, to decide whether the snapshot may be reused.
 */
internal data class OrganizationAdministrationRuntimeSnapshot(
    val organizationId: String,
    val loadedAt: Long,
    val branches: List<OperationBranchDto>,
    val employees: List<OperationUserDto>,
    val modules: List<OperationOrganizationModuleDto>,
    val warehouses: List<OperationWarehouseDto>,
    val products: List<OperationProductDto>,
    val stockBalances: List<OperationStockBalanceDto>,
    val movementDocuments: List<OperationMovementDocumentDto>
)
