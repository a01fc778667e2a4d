/*
 * Shows a small muted footnote in the active language saying that the company and branch structure
 * is managed in the Organization section.
 */
package kz.torvelia.core.main_utils.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.theme.OptioThemeColors

/**
 * Only textMuted is read from these theme colors.
 */
internal class DesktopDashboardNoteItem(
    private val colors: OptioThemeColors,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The four arguments give the same sentence in Russian, Kazakh, English and Turkish, in
        // that order.
        Text(
            localizedUiText("Структура компаний и филиалов управляется в разделе «Организация».", "Компаниялар мен филиалдар құрылымы «Ұйым» бөлімінде басқарылады.", "Company and branch structure is managed in the Organization section.", "Şirket ve şube yapısı Kuruluş bölümünde yönetilir."),
            color = colors.textMuted,
            fontSize = 11.sp,
        )
    }
}
