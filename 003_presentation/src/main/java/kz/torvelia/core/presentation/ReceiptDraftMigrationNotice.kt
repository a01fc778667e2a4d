/*
 * Replaces the retail message with a notice when loading the receipt draft reported a migration
 * failure.
 */
package kz.torvelia.core.presentation

import androidx.compose.runtime.MutableState

internal fun showReceiptDraftMigrationNotice(
    draftLoadResult: RetailSaleDraftLoadResult,
    retailMessage: MutableState<String>,
) {
    // Without a failure the current message is left untouched.
    if (draftLoadResult.error != null) {
        retailMessage.value = retailUiText(RetailUiText.ReceiptDraftMigrationIncomplete)
    }
}
