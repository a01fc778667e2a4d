/*
 * Holds the title, subtitle and optional action shown when receipts are empty.
 */
package kz.torvelia.core.presentation

internal data class RetailReceiptsEmptyState(
    val title: String,
    val subtitle: String,
    val actionLabel: String? = null,
    val action: RetailReceiptsEmptyAction? = null
)
