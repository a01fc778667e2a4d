/*
 * Wraps the row a branch editor works on.
 */
package kz.torvelia.core.main_utils.organization

/**
 * The row defaults to null when none is given.
 */
internal data class BranchEditorTarget(
    val row: OrganizationAdminRow? = null,
)
