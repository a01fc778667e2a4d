/*
 * Binds a lot-selection request to a fixed order and item, shaped as a suspend (String) callback
 * so it can be passed where such callbacks are expected.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.SelectOrderLotRequest

private class SelectOrderLotCall(
    val api: OptioOperationsApi,
    val orderId: String,
    val itemId: String,
    val request: SelectOrderLotRequest,
) : suspend (String) -> Result<*> {
    // The passed value is not used; the call relies on the captured ids.
    override suspend operator fun invoke(value: String) = api.selectOrderLot(orderId, itemId, request)
}
