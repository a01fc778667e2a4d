/*
 * Fills the caller's Column with four settings rows: notifications, interface theme, language and
 * app icon, with a divider between each pair. Every tap goes to a callback supplied by the caller.
 * The theme and language subtitles show strings the caller passes in. The app-icon subtitle
 * depends on AppIconController, queried each time this composes.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Palette
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.DesktopSettingsProfileContent(
    onNotificationsClick: () -> Unit,
    themeMode: String,
    onThemeClick: () -> Unit,
    language: String,
    onLanguageClick: () -> Unit,
    onAppIconClick: () -> Unit
) {
    // The subtitle gives profileLocalized four literal texts in English, Russian, Kazakh and
    // Turkish order instead of a ProfileText key.
    DesktopProfileActionRow(
        icon = Icons.Filled.Notifications,
        tone = ProfileMenuTone.Purple,
        title = profileText(ProfileText.NotificationsTitle),
        subtitle = profileLocalized(
            "Events and settings for your role",
            "События и настройки по вашей роли",
            "Рөліңізге арналған оқиғалар мен баптаулар",
            "Rolünüze ait etkinlikler ve ayarlar"
        ),
        onClick = onNotificationsClick
    )
    DesktopProfileActionDivider()
    // The subtitle is themeMode exactly as received, so the caller must pass text ready for
    // display, not a raw setting value.
    DesktopProfileActionRow(
        icon = Icons.Filled.Palette,
        tone = ProfileMenuTone.Blue,
        title = profileText(ProfileText.InterfaceTitle),
        subtitle = themeMode,
        onClick = onThemeClick
    )
    DesktopProfileActionDivider()
    // Like the theme row, the subtitle shows the language argument unchanged.
    DesktopProfileActionRow(
        icon = Icons.Filled.Language,
        tone = ProfileMenuTone.Purple,
        title = profileText(ProfileText.LanguageTitle),
        subtitle = language,
        onClick = onLanguageClick
    )
    DesktopProfileActionDivider()
    DesktopProfileActionRow(
        icon = Icons.Filled.Apps,
        tone = ProfileMenuTone.Cyan,
        title = profileAppIconTitle(),
        subtitle = if (AppIconController.isSupported()) {
            profileAppIconName(AppIconController.current())
        } else {
            profileLocalized(
                "Available on Android and iOS",
                "Доступно на Android и iOS",
                "Android және iOS-та қолжетімді",
                "Android ve iOS'te kullanılabilir"
            )
        },
        onClick = onAppIconClick
    )
}
