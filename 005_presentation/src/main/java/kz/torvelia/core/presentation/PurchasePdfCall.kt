/*
 * Defers downloading a purchase order's PDF: each invocation requests it by the captured order's
 * id.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.PurchaseOrderDto

private class PurchasePdfCall(
    val api: OptioOperationsApi,
    val order: PurchaseOrderDto,
) : suspend () -> Result<ByteArray> {
    override suspend operator fun invoke() = api.distributionPurchasePdf(order.id)
}
