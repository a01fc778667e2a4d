/*
 * Fills the caller's Column with the security section: sign-in security, permissions, app update
 * and, when available, the network inspector, with a divider before each row after the first. Each
 * row forwards its tap to the matching callback, so this function holds no state. Titles come from
 * profileText keys or from inline profileLocalized strings.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.runtime.Composable
import kz.torvelia.core.isNetworkInspectorAvailable

@Composable
internal fun ColumnScope.DesktopSecurityProfileContent(
    onSecurityClick: () -> Unit,
    onPermissionsClick: () -> Unit,
    onUpdateClick: () -> Unit,
    onNetworkClick: () -> Unit
) {
    // This row's title and subtitle are literal four-language strings for profileLocalized, in
    // English, Russian, Kazakh and Turkish order, not ProfileText keys.
    DesktopProfileActionRow(
        icon = Icons.Filled.Security,
        tone = ProfileMenuTone.Green,
        title = profileLocalized(
            "Security and sign-in",
            "Безопасность и вход",
            "Қауіпсіздік және кіру",
            "Güvenlik ve giriş"
        ),
        subtitle = profileLocalized(
            "Biometrics, PIN and two-factor protection",
            "Биометрия, PIN и двухфакторная защита",
            "Биометрия, PIN және екі факторлы қорғау",
            "Biyometri, PIN ve iki faktörlü koruma"
        ),
        onClick = onSecurityClick
    )
    DesktopProfileActionDivider()
    // It reuses the Security icon and Green tone of the row above, so only the text tells the two
    // rows apart.
    DesktopProfileActionRow(
        icon = Icons.Filled.Security,
        tone = ProfileMenuTone.Green,
        title = profileText(ProfileText.PermissionsTitle),
        subtitle = profileText(ProfileText.PermissionsSubtitle),
        onClick = onPermissionsClick
    )
    DesktopProfileActionDivider()
    DesktopProfileActionRow(
        icon = Icons.Filled.SystemUpdate,
        tone = ProfileMenuTone.Orange,
        title = profileText(ProfileText.UpdateTitle),
        subtitle = profileText(ProfileText.UpdateSubtitle),
        onClick = onUpdateClick
    )
    // The inspector row and its leading divider sit inside the same check. When the inspector is
    // unavailable, the list ends at the update row with no trailing divider, and onNetworkClick is
    // never attached to anything.
    if (isNetworkInspectorAvailable()) {
        DesktopProfileActionDivider()
        DesktopProfileActionRow(
            icon = Icons.Filled.NetworkCheck,
            tone = ProfileMenuTone.Cyan,
            title = profileText(ProfileText.NetworkInspectorTitle),
            subtitle = profileText(ProfileText.NetworkInspectorSubtitle),
            onClick = onNetworkClick
        )
    }
}
