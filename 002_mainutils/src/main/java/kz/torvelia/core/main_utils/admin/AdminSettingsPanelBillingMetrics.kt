/*
 * Shows four summary metrics for branch billing: how many branches have billing accounts, how many
 * have a rate set, how many have funds, and an overall readiness verdict. The total comes from the
 * shared account list state, while the rated and funded counts and the readiness flag arrive
 * precomputed. Nothing here checks those values against the list. Every label and caption passes
 * four language variants to localizedUiText.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import kz.torvelia.auth.api.BranchBillingAccountDto
import kz.torvelia.core.i18n.localizedUiText
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class AdminSettingsPanelBillingMetrics(
    val ratedBillingAccounts: Int,
    val fundedBillingAccounts: Int,
    val billingReady: Boolean,
    val billingAccounts: MutableState<List<BranchBillingAccountDto>>,
) {
    @Composable
    operator fun invoke(
        scope: FlowRowScope,
    ) {
        CockpitMetric(
            localizedUiText(
                "Филиалы",
                "Филиалдар",
                "Branches",
                "Şubeler",
            ),
            billingAccounts.value.size.toString(),
            localizedUiText("с биллинговыми счетами", "billing шоттарымен", "with billing accounts", "billing hesaplarıyla"),
        )
        // With 3 rated accounts out of 5, the value is "3" and the English caption reads "of 5".
        // The other variants put the number before the word.
        CockpitMetric(
            localizedUiText(
                "Тариф настроен",
                "Тариф бапталған",
                "Rate configured",
                "Tarife yapılandırıldı",
            ),
            ratedBillingAccounts.toString(),
            localizedUiText(
                "${billingAccounts.value.size} из",
                "${billingAccounts.value.size} ішінен",
                "of ${billingAccounts.value.size}",
                "${billingAccounts.value.size} içinden",
            ),
        )
        // This follows the same pattern as the rated metric, and nothing here keeps the funded
        // count at or below the list size.
        CockpitMetric(
            localizedUiText(
                "Есть средства",
                "Қаражат бар",
                "Funded",
                "Bakiyeli",
            ),
            fundedBillingAccounts.toString(),
            localizedUiText(
                "${billingAccounts.value.size} из",
                "${billingAccounts.value.size} ішінен",
                "of ${billingAccounts.value.size}",
                "${billingAccounts.value.size} içinden",
            ),
        )
        // The verdict depends only on the billingReady flag. The caption names what the flag
        // covers, but the check itself is not made here.
        CockpitMetric(
            localizedUiText(
                "Готовность списаний",
                "Есептен шығаруға дайындық",
                "Billing readiness",
                "Tahsilat hazırlığı",
            ),
            if (billingReady) {
                localizedUiText("Готово", "Дайын", "Ready", "Hazır")
            } else {
                localizedUiText("Требует внимания", "Назар аудару қажет", "Needs attention", "Dikkat gerekiyor")
            },
            localizedUiText(
                "тариф и баланс каждого филиала",
                "әр филиалдың тарифі мен балансы",
                "rate and balance for every branch",
                "her şubenin tarifesi ve bakiyesi",
            ),
        )
    }
}

/** A cockpit tile: title, big value and a caption. */
@Composable
private fun CockpitMetric(title: String, value: String, caption: String) {
    Column(
        modifier = Modifier.width(200.dp).background(adminCardStrong(), RoundedCornerShape(10.dp)).padding(12.dp),
    ) {
        Text(title, color = adminTextSecondary(), fontSize = 12.sp)
        Text(value, color = adminTextPrimary(), fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(caption, color = adminTextMuted(), fontSize = 11.sp)
    }
}
