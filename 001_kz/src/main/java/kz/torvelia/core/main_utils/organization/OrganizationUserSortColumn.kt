/*
 * Columns a user list can be sorted by, including branch and login.
 */
package kz.torvelia.core.main_utils.organization

internal enum class OrganizationUserSortColumn { NAME, BRANCH, LOGIN, ROLE, STATUS }
