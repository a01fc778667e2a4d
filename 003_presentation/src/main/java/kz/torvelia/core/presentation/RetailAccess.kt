/*
 * Bundles retail permission flags, one per capability, that callers consult before showing or
 * allowing actions.
 */
package kz.torvelia.core.presentation

data class RetailAccess(
    val canSell: Boolean,
    val canViewSales: Boolean,
    val canViewStocks: Boolean,
    val canManageInventory: Boolean,
    val canViewSuppliers: Boolean,
    val canManageSuppliers: Boolean,
    val canManageEmployees: Boolean,
    val canManageSettings: Boolean,
    val canManageIntegrations: Boolean,
    val canViewFinance: Boolean,
    val canViewReports: Boolean,
    val canReturnSales: Boolean = false,
)
