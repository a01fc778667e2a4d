/*
 * Serializable record of one receipt item, with fractional quantity and integer money fields.
 */
package kz.torvelia.core.receipt

import kotlinx.serialization.Serializable

@Serializable
data class RetailReceiptLine(
    val name: String,
    val quantity: Double,
    val unitPrice: Long,
    val amount: Long,
)
