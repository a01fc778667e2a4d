/*
 * Renders one lazy-list item for an admin billing screen. It draws a card with a title, a wrapping
 * row of status metrics, conditional warnings and lines that resolve allowlist ids to names. The
 * class stores the theme colors, a BillingDiagnosticsDto snapshot and the organization list, and
 * its invoke extension only reads them, so the card changes only when a new instance is built with
 * new inputs. Organization names come from the passed list, while branch names come from the
 * diagnostics' own branches. Every visible string goes through localizedUiText with Russian,
 * Kazakh, English and Turkish variants in that order.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kz.torvelia.auth.api.BillingDiagnosticsDto
import kz.torvelia.auth.api.OrganizationDto
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.theme.OptioThemeColors

internal class BillingPanelItem(
    private val colors: OptioThemeColors,
    private val data: BillingDiagnosticsDto,
    private val organizations: List<OrganizationDto>,
)  {
    /**
     * Declared as an operator extension on LazyItemScope, so code inside a LazyColumn item block
     * can call an instance like a function. The JvmName annotation fixes the name of the generated
     * method.
     */
    @kotlin.jvm.JvmName("invoke")
    @Composable
    operator fun LazyItemScope.invoke() {
                BillingPanelCard {
                    Text(
                        localizedUiText("Контур списаний", "Есептен шығару контуры", "Charging setup", "Tahsilat düzeni"),
                        color = colors.textPrimary,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // FlowRow moves metrics to a new line when the width runs out, with 10dp gaps
                    // both across and down.
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        BillingMetric(
                            localizedUiText("Глобальный billing", "Жаһандық billing", "Global billing", "Genel billing"),
                            if (data.runtime.enabled) localizedUiText("Включён", "Қосулы", "Enabled", "Etkin") else localizedUiText("Выключен", "Өшірулі", "Disabled", "Devre dışı"),
                            colors,
                        )
                        BillingMetric(
                            localizedUiText("Политика компании", "Компания саясаты", "Company policy", "Şirket politikası"),
                            if (data.policy.enabled) localizedUiText("Включена", "Қосулы", "Enabled", "Etkin") else localizedUiText("Выключена", "Өшірулі", "Disabled", "Devre dışı"),
                            colors,
                        )
                        // takeIf returns null for a size of zero, so the elvis shows the localized
                        // "All" label. Three ids show "3", and an empty list shows "All". The card
                        // therefore presents an empty allowlist as covering every company.
                        BillingMetric(
                            localizedUiText("Allowlist компаний", "Компания allowlist", "Company allowlist", "Şirket allowlist"),
                            data.runtime.organizationAllowlist.size.takeIf { it > 0 }?.toString()
                                ?: localizedUiText("Все", "Барлығы", "All", "Tümü"),
                            colors,
                        )
                        // Follows the same zero-to-"All" rule as the company allowlist, applied to
                        // branch ids.
                        BillingMetric(
                            localizedUiText("Allowlist филиалов", "Филиал allowlist", "Branch allowlist", "Şube allowlist"),
                            data.runtime.branchAllowlist.size.takeIf { it > 0 }?.toString()
                                ?: localizedUiText("Все", "Барлығы", "All", "Tümü"),
                            colors,
                        )
                        // This metric is a fixed label and reads nothing from data.
                        BillingMetric(
                            localizedUiText("Триггер", "Триггер", "Trigger", "Tetikleyici"),
                            localizedUiText("Вход / смена филиала", "Кіру / филиалды ауыстыру", "Sign-in / branch switch", "Giriş / şube değişimi"),
                            colors,
                        )
                    }
                    // Depends only on the global runtime flag, so this warning and the policy
                    // warning can both appear at once.
                    if (!data.runtime.enabled) {
                        BillingWarning(
                            localizedUiText(
                                "Списания остановлены глобальным OPTIO_DAILY_BILLING_ENABLED.",
                                "Есептен шығару жаһандық OPTIO_DAILY_BILLING_ENABLED арқылы тоқтатылды.",
                                "Charges are stopped by global OPTIO_DAILY_BILLING_ENABLED.",
                                "Tahsilatlar genel OPTIO_DAILY_BILLING_ENABLED ile durduruldu.",
                            ),
                            colors,
                        )
                    }
                    // The text points to saving a rate above zero. This card only reads
                    // policy.enabled and saves nothing.
                    if (!data.policy.enabled) {
                        BillingWarning(
                            localizedUiText(
                                "Монетизация выбранной компании выключена. Сохраните тариф выше нуля, чтобы включить её.",
                                "Таңдалған компанияның монетизациясы өшірулі. Қосу үшін нөлден жоғары тарифті сақтаңыз.",
                                "Monetization is disabled for this company. Save a rate above zero to enable it.",
                                "Bu şirket için para kazanma devre dışı. Etkinleştirmek için sıfırdan büyük bir ücret kaydedin.",
                            ),
                            colors,
                        )
                    }
                    // Runs only for a non-empty list, which matches the metric above. An empty
                    // list shows "All" and no name line.
                    if (data.runtime.organizationAllowlist.isNotEmpty()) {
                        // Each id takes the first organization with a matching id. If none
                        // matches, the raw id is shown. For example, ids ["a", "x"] where only "a"
                        // is named "North" produce "North, x".
                        val names = data.runtime.organizationAllowlist.map { id ->
                            organizations.firstOrNull { it.id == id }?.name ?: id
                        }
                        // The trailing "names" pair fills the {names} placeholder. joinToString
                        // uses its default ", " separator.
                        Text(
                            localizedUiText(
                                "Компании в allowlist: {names}",
                                "Allowlist компаниялары: {names}",
                                "Companies in allowlist: {names}",
                                "Allowlist şirketleri: {names}",
                                "names" to names.joinToString(),
                            ),
                            color = colors.textSecondary,
                            fontSize = 10.sp,
                        )
                    }
                    if (data.runtime.branchAllowlist.isNotEmpty()) {
                        // Branches are matched on account.branchId within data.branches, not
                        // against organizations. If no branch matches, or its branchName is null,
                        // the raw id is shown instead.
                        val names = data.runtime.branchAllowlist.map { id ->
                            data.branches.firstOrNull { branch -> branch.account.branchId == id }
                                ?.account?.branchName ?: id
                        }
                        Text(
                            localizedUiText(
                                "Филиалы в allowlist: {names}",
                                "Allowlist филиалдары: {names}",
                                "Branches in allowlist: {names}",
                                "Allowlist şubeleri: {names}",
                                "names" to names.joinToString(),
                            ),
                            color = colors.textSecondary,
                            fontSize = 10.sp,
                        )
                    }
                }
    }
}
