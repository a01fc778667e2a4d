/*
 * Draws one admin list row headed "Needs attention", with a short subtitle on the left and a View
 * button on the right. Its only output is the onNavigate callback, which the button fires with the
 * companies section. Each text is given Russian, Kazakh, English and Turkish variants through
 * localizedUiText, and the colors come from the admin text color helpers.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.localizedUiText

/**
 * Private and declared on LazyItemScope, so it can only be called from this file and only inside a
 * lazy list item block. What navigation does is up to the caller.
 */
@Composable
internal fun LazyItemScope.AdminOverviewPanelItem(
    onNavigate: (AdminSection) -> Unit
)
{
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the text column all the width the button leaves, so a long translation
        // wraps instead of pushing the button off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                localizedUiText(
                    ru = "Требует внимания",
                    kk = "Назар аударуды қажет етеді",
                    en = "Needs attention",
                    tr = "Dikkat gerekiyor"
                ),
                color = adminTextPrimary(),
                fontSize = 19.sp,
                fontWeight = FontWeight.Bold
            )
            // A smaller, muted secondary line sits under the bold 19sp heading.
            Text(
                localizedUiText(
                    ru = "Проблемы, которые требуют вашего внимания.",
                    kk = "Назар аударуды қажет ететін мәселелер.",
                    en = "Issues that need your attention.",
                    tr = "Dikkatinizi gerektiren sorunlar."
                ),
                color = adminTextMuted(),
                fontSize = 11.sp
            )
        }
        // The target is always AdminSection.COMPANIES, and the click only passes it up to the
        // caller.
        OutlinedButton(
            onClick = { onNavigate(AdminSection.COMPANIES) },
            shape = RoundedCornerShape(9.dp),
            content = {
                Text(localizedUiText(
                ru = "Просмотреть",
                kk = "Көру",
                en = "View",
                tr = "Görüntüle"
            ))
            }
        )
    }
}
