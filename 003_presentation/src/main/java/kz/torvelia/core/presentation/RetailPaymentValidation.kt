/*
 * Result of a payment check: readiness, optional message and cash tender.
 */
package kz.torvelia.core.presentation

internal data class RetailPaymentValidation(
    val isReady: Boolean,
    val message: String? = null,
    val cashTender: RetailCashTender? = null
)
