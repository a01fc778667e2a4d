/*
 * Two-valued kind that separates a root organization from a branch.
 */
package kz.torvelia.core.main_utils.organization

internal enum class OrganizationKind { ROOT, BRANCH }
