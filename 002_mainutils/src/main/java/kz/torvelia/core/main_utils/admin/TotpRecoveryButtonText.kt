/*
 * Picks the localized label for a TOTP recovery button from two states: a busy flag and an
 * optional recovery setup. Reading both `.value`s here makes Compose recompose the label whenever
 * either changes.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kz.torvelia.auth.api.TotpRecoverySetupDto
import kz.torvelia.core.i18n.localizedUiText

@Composable
internal fun RowScope.TotpRecoveryButtonText(
    busy: MutableState<Boolean>,
    setup: MutableState<TotpRecoverySetupDto?>
) {
    Text(
        if (busy.value) {
            localizedUiText(
                ru = "Выполняется…",
                kk = "Орындалуда…",
                en = "Working…",
                tr = "İşleniyor…"
            )
        } else if (setup.value == null) {
            localizedUiText(
                ru = "Подготовить",
                kk = "Дайындау",
                en = "Prepare",
                tr = "Hazırla"
            )
        } else {
            localizedUiText(
                ru = "Заменить TOTP и завершить сессии",
                kk = "TOTP-ты ауыстырып, сессияларды аяқтау",
                en = "Replace TOTP and end sessions",
                tr = "TOTP'yi değiştir ve oturumları sonlandır"
            )
        }
    )
}
