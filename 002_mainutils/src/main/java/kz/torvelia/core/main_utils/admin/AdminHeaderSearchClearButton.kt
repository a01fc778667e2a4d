/*
 * Renders a close icon button that clears search by passing an empty string to the supplied change
 * callback; the icon has no content description.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class AdminHeaderSearchClearButton(
    private val onSearchChange: (String) -> Unit,
) {
    @Composable
    fun invoke() {
        IconButton(onClick = { onSearchChange("") }) { Icon(Icons.Default.Close, null) }
    }
}
