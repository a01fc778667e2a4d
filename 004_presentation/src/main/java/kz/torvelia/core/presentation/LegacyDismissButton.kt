/*
 * Renders a text button that only sets the shared confirmLegacyPending flag to false, without
 * calling any operation or changing other state.
 */
package kz.torvelia.core.presentation

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class LegacyDismissButton(
    private val confirmLegacyPending: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = { confirmLegacyPending.value = false },
        ) { Text("Оставить историей") }
    }
}
