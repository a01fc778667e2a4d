/*
 * Serializable retail quote: the price mode, its quoted lines and a total held as whole tenge.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationRetailQuote(
    val mode: OperationRetailPriceMode,
    val lines: List<OperationRetailQuotedLine>,
    val amountTenge: Long,
)
