/*
 * Adds two blue-toned action rows to the caller's Column, one for personal data and one for the
 * About section. Each row's title and subtitle come from profileText, and its tap goes to the
 * callback the caller supplies.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.DesktopPersonalProfileContent(
    onPersonalClick: () -> Unit,
    onAboutClick: () -> Unit
) {
    DesktopProfileActionRow(
        icon = Icons.Filled.Person,
        tone = ProfileMenuTone.Blue,
        title = profileText(ProfileText.PersonalTitle),
        subtitle = profileText(ProfileText.PersonalSubtitle),
        onClick = onPersonalClick
    )
    // Only one divider is used, between the two rows, so none trails the last entry.
    DesktopProfileActionDivider()
    DesktopProfileActionRow(
        icon = Icons.Filled.Info,
        tone = ProfileMenuTone.Blue,
        title = profileText(ProfileText.About),
        subtitle = profileText(ProfileText.AboutSubtitle),
        onClick = onAboutClick
    )
}
