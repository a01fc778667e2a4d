/*
 * Holds exactly one retail sale outcome, either confirmed or pending, and exposes that sale's id
 * as the completion id.
 */
package kz.torvelia.core.presentation

data class RetailSaleCompletionDecision(
    val confirmedReceipt: RetailSale? = null,
    val pendingServerSale: RetailSale? = null,
) {
    init {
        // Construction throws IllegalArgumentException when both or neither are set, so
        // completionId's requireNotNull cannot fail.
        require((confirmedReceipt == null) != (pendingServerSale == null)) {
            "Exactly one retail sale outcome is required"
        }
    }

    val completionId: String
        get() = confirmedReceipt?.id ?: requireNotNull(pendingServerSale).id
}
