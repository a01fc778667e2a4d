/*
 * Carries a scan result message and a flag for showing it as an error.
 */
package kz.torvelia.core.presentation

data class RetailScanFeedback(
    val message: String,
    val isError: Boolean,
)
