/*
 * Shows one lazy-list row of three alert cards that count organizations needing admin attention:
 * blocked ones, ones with zero balance and ones without branches. The constructor holds the three
 * counts and the navigation callback. invoke draws the row and gives every card the same
 * onNavigate, together with the section that card leads to. Counts are shown as given, so all
 * three cards are always drawn, even when a count is zero.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The constructor order (blocked, callback, zero balance, no branches) differs from the on-screen
 * order, so a positional call can easily put a count on the wrong card.
 */
internal class AdminOverviewSignalsItem(
    private val blockedOrganizations: Int,
    private val onNavigate: (AdminSection) -> Unit,
    private val zeroBalanceOrganizations: Int,
    private val organizationsWithoutBranches: Int
) {
    /**
     * This is declared as a LazyItemScope extension, so it can only be called from inside a lazy
     * list item.
     */
    @Composable
    fun LazyItemScope.invoke() {
        // The row has a 10dp gap and three cards of equal weight, so each card gets a third of the
        // width left after the two gaps. For example, 330dp minus 20dp leaves about 103dp per
        // card.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            OverviewSignalCard(
                title = localizedUiText(
                    ru = "Заблокированные",
                    kk = "Бұғатталғандар",
                    en = "Blocked",
                    tr = "Engellenenler"
                ),
                value = blockedOrganizations,
                detail = localizedUiText(
                    ru = "Проверить статус компаний",
                    kk = "Компаниялар күйін тексеру",
                    en = "Review company status",
                    tr = "Şirket durumunu incele"
                ),
                section = AdminSection.COMPANIES,
                onNavigate = onNavigate,
                modifier = Modifier.weight(1f)
            )
            // Zero balance leads to SETTINGS, while the blocked and branchless cards both lead to
            // COMPANIES.
            OverviewSignalCard(
                title = localizedUiText(
                    ru = "Нулевой баланс",
                    kk = "Нөлдік баланс",
                    en = "Zero balance",
                    tr = "Sıfır bakiye"
                ),
                value = zeroBalanceOrganizations,
                detail = localizedUiText(
                    ru = "Пополнить или изменить тариф",
                    kk = "Толықтыру немесе тарифті өзгерту",
                    en = "Top up or change the rate",
                    tr = "Bakiye ekle veya tarifeyi değiştir"
                ),
                section = AdminSection.SETTINGS,
                onNavigate = onNavigate,
                modifier = Modifier.weight(1f)
            )
            OverviewSignalCard(
                title = localizedUiText(
                    ru = "Без филиалов",
                    kk = "Филиалсыз",
                    en = "No branches",
                    tr = "Şubesiz"
                ),
                value = organizationsWithoutBranches,
                detail = localizedUiText(
                    ru = "Завершить настройку структуры",
                    kk = "Құрылымды баптауды аяқтау",
                    en = "Complete structure setup",
                    tr = "Yapı kurulumunu tamamla"
                ),
                section = AdminSection.COMPANIES,
                onNavigate = onNavigate,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

/** A signal card: the count in the danger colour while above zero, its title and what to do. */
@Composable
private fun OverviewSignalCard(
    title: String,
    value: Int,
    detail: String,
    section: AdminSection,
    onNavigate: (AdminSection) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .background(adminCard(), RoundedCornerShape(12.dp))
            .border(1.dp, if (value > 0) adminDanger().copy(alpha = 0.5f) else adminBorder(), RoundedCornerShape(12.dp))
            .clickable { onNavigate(section) }
            .padding(14.dp),
    ) {
        Text(title, color = adminTextSecondary(), fontSize = 12.sp)
        Text(value.toString(), color = if (value > 0) adminDanger() else adminTextPrimary(), fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(detail, color = adminTextMuted(), fontSize = 11.sp)
    }
}
