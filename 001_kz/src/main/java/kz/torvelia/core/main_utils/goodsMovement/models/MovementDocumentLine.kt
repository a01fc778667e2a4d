/*
 * Holds one line of a movement document, with prices and amounts in whole tenge.
 */
package kz.torvelia.core.main_utils.goodsMovement.models

/**
 * Defaults chain: actual equals quantity and discrepancy is actual minus expected, so quantity 5,
 * expected 3 gives 2.
 */
data class MovementDocumentLine(
    val sourceReceiptItemId: String = "",
    val productId: String? = null,
    val productName: String,
    val quantity: Double,
    val priceTenge: Long,
    val amountTenge: Long,
    val expectedQuantity: Double = 0.0,
    val actualQuantity: Double = quantity,
    val discrepancyQuantity: Double = actualQuantity - expectedQuantity,
    val barcode: String = ""
)
