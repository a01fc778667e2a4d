/*
 * Stores bootstrap data for an account and branch through the local workspace owner and is skipped
 * when there is no owner.
 */
package kz.torvelia.core.operations

private suspend fun persistLocalBootstrap(
    accountId: String,
    data: OperationBootstrapDataDto,
    branchId: String,
) = OperationsLocalWorkspacePilotRuntime.ownerOrNull()?.let { owner ->
    owner.persistBootstrap(accountId, data, branchId)
}
