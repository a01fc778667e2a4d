/*
 * Wraps a captured packaging save request as a suspend (String) callback that returns the API's
 * Result, so it can be passed where such callbacks are expected.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.SaveProductPackagingRequest

private class SaveProductPackagingCall(
    val api: OptioOperationsApi,
    val request: SaveProductPackagingRequest,
) : suspend (String) -> Result<*> {
    // The passed value is not used; the request is captured.
    override suspend operator fun invoke(value: String) = api.saveProductPackaging(request)
}
