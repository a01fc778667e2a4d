/*
 * The workspace an account last used on this device: its organization, branch or administration
 * mode, the confirmed branch, a branch switch not yet confirmed and the time of the last change.
 */
package kz.torvelia.localdb

data class LocalAccountScope(
    val accountId: String,
    val organizationId: String,
    val mode: LocalWorkspaceMode,
    val confirmedBranchId: String?,
    val pendingBranchId: String?,
    val updatedAt: Long,
)
