/*
 * Requests bootstrap data from the session API with no telemetry or extra handling.
 */
package kz.torvelia.core.operations

private suspend fun refreshBootstrapFetch(sessionApi: OptioOperationsApi): Result<OperationBootstrapDataDto> =
    sessionApi.getBootstrapData()
