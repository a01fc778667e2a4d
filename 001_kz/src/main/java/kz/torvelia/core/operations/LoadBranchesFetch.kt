/*
 * Fetches the branch list straight from the API and passes its Result through unchanged.
 */
package kz.torvelia.core.operations

internal suspend fun loadBranchesFetch(api: OptioOperationsApi): Result<List<OperationBranchDto>> = api.listBranches()
