/*
 * Shows a short note, given in four languages, saying that branch management is in the
 * Organization section.
 */
package kz.torvelia.core.main_utils.main

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.theme.OptioThemeColors

@Composable
internal fun DashboardBranchNote(colors: OptioThemeColors, ) {
    // The theme's muted text color and the 11 sp size make the note read as secondary text.
    Text(
        text = localizedUiText(
            "Управление филиалами находится в разделе «Организация».",
            "Филиалдарды басқару «Ұйым» бөлімінде орналасқан.",
            "Branch management is in the Organization section.",
            "Şube yönetimi Kuruluş bölümündedir.",
        ),
        color = colors.textMuted,
        fontSize = 11.sp,
    )
}
