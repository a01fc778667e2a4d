/*
 * Holds one retail receipt as a serializable record: seller and outlet, item lines, total, payment
 * split, cash handling and optional references to another receipt.
 */
package kz.torvelia.core.receipt

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be missing from serialized input, and then take those defaults.
 */
@Serializable
data class RetailReceiptDocument(
    val organizationId: String,
    val organization: String,
    val outlet: String,
    val address: String = "",
    val id: String,
    val number: String,
    val localDateTime: String,
    val cashier: String = "",
    val lines: List<RetailReceiptLine>,
    val total: Long,
    val paymentMethod: String,
    val paymentParts: List<RetailReceiptPayment> = emptyList(),
    val cashReceived: Long? = null,
    val change: Long? = null,
    val returnStatus: String = "",
    val originalReceiptId: String? = null,
    val originalReceiptNumber: String? = null,
)
