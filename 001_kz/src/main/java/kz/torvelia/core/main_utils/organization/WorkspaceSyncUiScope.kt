/*
 * Scope of a sync action: an optional branch, a label and a mode flag.
 */
package kz.torvelia.core.main_utils.organization

internal data class WorkspaceSyncUiScope(
    val branchId: String?,
    val label: String,
    val administrationMode: Boolean,
) {
    /**
     * Recomputed on each read; only administrationMode picks the SyncWorkspace or SyncBranch text,
     * and branchId plays no part.
     */
    val title: String
        get() = if (administrationMode) {
            organizationText(OrganizationText.SyncWorkspace)
        } else {
            organizationText(OrganizationText.SyncBranch)
        }
}
