/*
 * Fixed list of detail sections; values() and ordinals follow this declaration order.
 */
package kz.torvelia.core.main_utils.organization

internal enum class OrganizationDetailsSection {
    MAIN, OVERVIEW, USERS, ACCESS, PRODUCTS, HISTORY, SYSTEM_ERRORS, EXTERNAL_ERRORS
}
