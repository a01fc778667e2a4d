/*
 * Draws the inside of a logout button: a danger-tinted logout icon, then the localized Logout
 * label in the same danger color, laid out in the caller's Row.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kz.torvelia.core.theme.OptioThemeColors

@Composable
internal fun RowScope.ProfileLogoutButtonContent(colors: OptioThemeColors) {
    // With a null contentDescription the icon carries no label of its own, so the Logout text
    // beside it is what names the action.
    Icon(
        imageVector = Icons.AutoMirrored.Filled.Logout,
        contentDescription = null,
        modifier = Modifier.size(17.dp),
        tint = colors.danger
    )
    // Keeps an 8dp gap between the 17dp icon and the label, which sit side by side because this
    // runs in the caller's RowScope.
    Spacer(Modifier.width(8.dp))
    Text(profileText(ProfileText.Logout), color = colors.danger)
}
