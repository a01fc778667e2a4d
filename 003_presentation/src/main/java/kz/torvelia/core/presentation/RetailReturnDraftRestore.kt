/*
 * Holds the state rebuilt from a saved return draft, where the selection may be null and
 * failureMessage defaults to null.
 */
package kz.torvelia.core.presentation

data class RetailReturnDraftRestore(
    val selection: RetailReturnSelection?,
    val quantityInputs: Map<String, String>,
    val step: RetailReturnDraftStep,
    val failureMessage: String? = null
)
