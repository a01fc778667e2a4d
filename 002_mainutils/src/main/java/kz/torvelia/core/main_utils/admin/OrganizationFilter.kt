/*
 * Private filter choices: all, active, or blocked organizations.
 */
package kz.torvelia.core.main_utils.admin

internal enum class OrganizationFilter { ALL, ACTIVE, BLOCKED }
