/*
 * Invokes the supplied fetcher once and returns its Result, so the caller chooses the source.
 */
package kz.torvelia.core.operations

internal suspend fun loadBranchesRequest(fetcher: suspend () -> Result<List<OperationBranchDto>>): Result<List<OperationBranchDto>> = fetcher()
