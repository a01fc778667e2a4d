/*
 * Loads bootstrap data like the plain fetch, but wrapped in a telemetry measurement.
 */
package kz.torvelia.core.operations

internal suspend fun refreshBootstrapRequest(
    sessionApi: OptioOperationsApi,
): Result<OperationBootstrapDataDto> = MobileTelemetry.measureResult(
    api = sessionApi,
    name = "mobile.bootstrap.refresh",
    screen = "bootstrap",
    metadata = mapOf("mode" to "full"),
) { sessionApi.getBootstrapData() }
