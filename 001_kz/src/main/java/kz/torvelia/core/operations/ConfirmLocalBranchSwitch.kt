/*
 * Forwards a branch switch confirmation to the local workspace owner and yields null when no owner
 * exists.
 */
package kz.torvelia.core.operations

private suspend fun confirmLocalBranchSwitch(
    accountId: String,
    organizationId: String,
    branchId: String,
) = OperationsLocalWorkspacePilotRuntime.ownerOrNull()?.confirmBranchSwitch(accountId, organizationId, branchId)
