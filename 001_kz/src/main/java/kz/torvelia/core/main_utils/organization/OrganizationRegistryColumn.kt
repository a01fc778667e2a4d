/*
 * Registry columns; unlike OrganizationSortColumn, it also has EMPLOYEES, WAREHOUSES and BALANCE.
 */
package kz.torvelia.core.main_utils.organization

internal enum class OrganizationRegistryColumn {
    ID, CODE, NAME, PHONE, EMAIL, STATUS, EMPLOYEES, WAREHOUSES, BALANCE
}
