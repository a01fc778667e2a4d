/*
 * Builds a cache key from the trimmed organization id and the normalized branch id, and tags it as
 * an administration or branch workspace.
 */
package kz.torvelia.core.operations

internal data class WorkspaceCacheKey(
    val organizationId: String,
    val workspaceType: WorkspaceCacheType,
    val branchId: String,
) {
    companion object {
        /** Normalizes the branch id; the "administration" workspace gets its own type. */
        fun from(organizationId: String, branchId: String): WorkspaceCacheKey {
            val workspace = normalizeBranchWorkspaceId(branchId)
            return WorkspaceCacheKey(
                organizationId = organizationId.trim(),
                workspaceType = if (workspace == "administration") {
                    WorkspaceCacheType.ADMINISTRATION
                } else {
                    WorkspaceCacheType.BRANCH
                },
                branchId = workspace,
            )
        }
    }
}

internal enum class WorkspaceCacheType { ADMINISTRATION, BRANCH }
