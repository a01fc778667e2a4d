/*
 * Sortable registry columns: OrganizationRegistryColumn without the count and balance entries.
 */
package kz.torvelia.core.main_utils.organization

internal enum class OrganizationSortColumn { ID, CODE, NAME, PHONE, EMAIL, STATUS }
