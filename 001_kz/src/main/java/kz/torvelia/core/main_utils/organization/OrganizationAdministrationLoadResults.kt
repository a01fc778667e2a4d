/*
 * Gathers eight load outcomes, each as a Result holding either a value or a failure.
 */
package kz.torvelia.core.main_utils.organization

import kz.torvelia.core.operations.OperationBranchBillingAccountDto

/**
 * Only billing is typed and nullable.
 */
internal data class OrganizationAdministrationLoadResults(
    val branches: Result<*>,
    val employees: Result<*>,
    val modules: Result<*>,
    val billing: Result<List<OperationBranchBillingAccountDto>>?,
    val warehouses: Result<*>,
    val products: Result<*>,
    val stockBalances: Result<*>,
    val movementDocuments: Result<*>,
)
