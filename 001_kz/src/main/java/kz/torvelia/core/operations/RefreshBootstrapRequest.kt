/*
 * Loads bootstrap data like the plain fetch, but wrapped in a telemetry measurement.
 */
package kz.torvelia.core.operations

private suspend fun refreshBootstrapRequest(
    sessionApi: OptioOperationsApi,
): Result<OperationBootstrapDataDto> = MobileTelemetry.measureResult(
    sessionApi = sessionApi,
    eventType = "mobile.bootstrap.refresh",
    screenKey = "bootstrap",
    details = mapOf("mode" to "full"),
) { sessionApi.getBootstrapData() }
