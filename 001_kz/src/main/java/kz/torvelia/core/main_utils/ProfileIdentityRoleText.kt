/*
 * Shows a profile's role as one short line of small semibold accent-colored text, padded to sit
 * inside a compact label.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.theme.OptioThemeColors
import kz.torvelia.core.utils.model.data.UserProfile

@Composable
internal fun ProfileIdentityRoleText(
    profile: UserProfile,
    colors: OptioThemeColors
) {
    // Takes the first non-null of accessRole, subRole and the role's name, so a profile with both
    // accessRole and subRole shows accessRole; when all three are null, localizedProfileRole
    // receives null.
    val role = profile.accessRole
        ?: profile.subRole
        ?: profile.role?.name
    Text(
        text = localizedProfileRole(role),
        modifier = Modifier.padding(horizontal = 11.dp, vertical = 5.dp),
        color = colors.accent,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1
    )
}
