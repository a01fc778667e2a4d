/*
 * Serializable pairing of a sales receipt request with an optional verified Kaspi payment id,
 * which is null by default.
 */
package kz.torvelia.core.presentation

import kotlinx.serialization.Serializable
import kz.torvelia.core.operations.OperationCreateSalesReceiptRequest

@Serializable
data class RetailSaleAttemptSnapshot(
    val request: OperationCreateSalesReceiptRequest,
    val verifiedKaspiPaymentId: String? = null,
)
