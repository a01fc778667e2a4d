/*
 * Pairs a return outcome kind with its title and details text.
 */
package kz.torvelia.core.presentation

internal data class RetailReturnResult(
    val kind: RetailReturnResultKind,
    val title: String,
    val details: String
)
