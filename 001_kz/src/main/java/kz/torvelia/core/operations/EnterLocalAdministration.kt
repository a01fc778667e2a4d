/*
 * Asks the local workspace owner to enter administration and yields null without calling anything
 * when there is no owner.
 */
package kz.torvelia.core.operations

private suspend fun enterLocalAdministration(
    accountId: String,
    organizationId: String,
) = OperationsLocalWorkspacePilotRuntime.ownerOrNull()?.enterAdministration(accountId, organizationId)
