/*
 * Categories an OrganizationDataReadinessItem can report readiness for, through its kind field.
 */
package kz.torvelia.core.main_utils.organization

internal enum class OrganizationReadinessKind {
    BRANCHES, EMPLOYEES, WAREHOUSES, PRODUCTS, STOCK, DOCUMENTS
}
