/*
 * Draws the label of the return confirm button as composable RowScope content. It chooses the text
 * from the busy flag and from whether a saved return request is pending.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.operations.OperationCreateMovementDocumentRequest

internal class RetailReturnDialogReturnButtonText(
    private val exactPendingRequest: OperationCreateMovementDocumentRequest?,
    private val reviewAmount: Long,
    private val busyState: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    /**
     * busyState is read during composition, so a change to it recomposes the label.
     * exactPendingRequest and reviewAmount are fixed for each instance.
     */
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Label depends on whether work is running and whether a saved return request must be checked first.
        val text = if (busyState.value && exactPendingRequest != null) {
            retailUiText(RetailUiText.Checking)
        } else if (busyState.value) {
            retailUiText(RetailUiText.Processing)
        } else if (exactPendingRequest != null) {
            retailUiText(RetailUiText.CheckSavedReturn)
        } else {
            retailUiText(
                RetailUiText.ReturnAmount,
                OptioStrings.currentLanguage,
                "amount" to returnMoney(reviewAmount),
            )
        }
        Text(text = text)
    }
}
