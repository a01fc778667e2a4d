/*
 * Holds a restored return selection, its raw quantity inputs and optional failure text.
 */
package kz.torvelia.core.presentation

data class RetailReturnAttemptRestore(
    val selection: RetailReturnSelection?,
    val inputsBySourceLineId: Map<String, String>,
    val error: String? = null,
)
