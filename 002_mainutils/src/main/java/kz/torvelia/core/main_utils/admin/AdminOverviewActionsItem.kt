/*
 * Shows a wrapping group of four shortcut cards in a lazy list item, each opening an admin section
 * through the shared onNavigate callback: users, companies, import and monetization. Unlike the
 * signals row, these cards carry no counts and are given no weight modifier, so OverviewActionCard
 * decides their width. They appear in the order written here, left to right and then downward.
 * Every title and detail is supplied in Russian, Kazakh, English and Turkish through
 * localizedUiText.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import kz.torvelia.core.i18n.localizedUiText
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The only state is the navigation callback, which is fixed when the object is built.
 */
internal class AdminOverviewActionsItem(
    private val onNavigate: (AdminSection) -> Unit
) {
    @Composable
    fun LazyItemScope.invoke() {
        // FlowRow moves a card to a new line when it no longer fits. The same 10dp gap is used
        // between cards in a line and between lines, so on a narrow screen the four cards can wrap
        // over two or more lines with even spacing.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            OverviewActionCard(
                title = localizedUiText(
                    ru = "Пользователи",
                    kk = "Пайдаланушылар",
                    en = "Users",
                    tr = "Kullanıcılar"
                ),
                detail = localizedUiText(
                    ru = "Роли, доступы и пароли",
                    kk = "Рөлдер, қолжетімділік және құпиясөздер",
                    en = "Roles, access, and passwords",
                    tr = "Roller, erişim ve parolalar"
                ),
                section = AdminSection.USERS,
                onNavigate = onNavigate
            )
            OverviewActionCard(
                title = localizedUiText(
                    ru = "Компании",
                    kk = "Компаниялар",
                    en = "Companies",
                    tr = "Şirketler"
                ),
                detail = localizedUiText(
                    ru = "Статусы, филиалы и баланс",
                    kk = "Күйлер, филиалдар және баланс",
                    en = "Statuses, branches, and balance",
                    tr = "Durumlar, şubeler ve bakiye"
                ),
                section = AdminSection.COMPANIES,
                onNavigate = onNavigate
            )
            OverviewActionCard(
                title = localizedUiText(
                    ru = "Импорт",
                    kk = "Импорт",
                    en = "Import",
                    tr = "İçe aktarma"
                ),
                detail = localizedUiText(
                    ru = "Загрузка и проверка данных",
                    kk = "Деректерді жүктеу және тексеру",
                    en = "Upload and validate data",
                    tr = "Verileri yükle ve doğrula"
                ),
                section = AdminSection.IMPORT,
                onNavigate = onNavigate
            )
            // Monetization leads to SETTINGS, the same section the zero-balance signal card opens.
            OverviewActionCard(
                title = localizedUiText(
                    ru = "Монетизация",
                    kk = "Монетизация",
                    en = "Monetization",
                    tr = "Para kazanma"
                ),
                detail = localizedUiText(
                    ru = "Тарифы и готовность billing",
                    kk = "Тарифтер және billing дайындығы",
                    en = "Rates and billing readiness",
                    tr = "Tarifeler ve billing hazırlığı"
                ),
                section = AdminSection.SETTINGS,
                onNavigate = onNavigate
            )
        }
    }
}

/** A shortcut card: title over a short detail; a click opens the section. */
@Composable
private fun OverviewActionCard(title: String, detail: String, section: AdminSection, onNavigate: (AdminSection) -> Unit) {
    Column(
        modifier = Modifier
            .width(240.dp)
            .background(adminCard(), RoundedCornerShape(12.dp))
            .border(1.dp, adminBorder(), RoundedCornerShape(12.dp))
            .clickable { onNavigate(section) }
            .padding(14.dp),
    ) {
        Text(title, color = adminTextPrimary(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text(detail, color = adminTextSecondary(), fontSize = 12.sp)
    }
}
