/*
 * Renders a branch billing ledger inside a caller's Column: a localized title, a totals line, then
 * one divided row per ledger entry, or a placeholder when there are none. Data flows one way from
 * the BranchBillingLedgerDto into Text elements, and no state is kept. As a ColumnScope extension
 * it can only be called inside a Column, which also gives the entry rows access to weight.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.auth.api.BranchBillingLedgerDto
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.theme.OptioThemeColors

/** Ledger history card content: totals and up to 50 entries. */
@Composable
private fun ColumnScope.BillingControlCenterPanelHistoryContent(
    colors: OptioThemeColors,
    history: BranchBillingLedgerDto,
) {
    Text(
        localizedUiText(
            ru = "История ledger",
            kk = "Ledger тарихы",
            en = "Ledger history",
            tr = "Ledger geçmişi",
        ),
        color = colors.textPrimary,
        fontSize = 17.sp,
        fontWeight = FontWeight.Bold,
    )
    // Named placeholders are filled from the pairs. The count is the size of the whole entries
    // list, so with 80 entries it reads 80 although only 50 rows are drawn.
    Text(
        localizedUiText(
            ru = "Пополнено {topup} · списано {charged} · показано {count}",
            kk = "Толықтырылды {topup} · есептен шығарылды {charged} · көрсетілді {count}",
            en = "Topped up {topup} · charged {charged} · shown {count}",
            tr = "Yüklenen {topup} · tahsil edilen {charged} · gösterilen {count}",
            "topup" to "${history.totalTopUpTenge} ₸",
            "charged" to "${history.totalChargedTenge} ₸",
            "count" to "${history.entries.size}",
        ),
        color = colors.textSecondary,
        fontSize = 12.sp,
    )
    // take(50) caps the rows drawn. Each row is preceded by a divider, so the first divider also
    // separates the rows from the totals line.
    history.entries.take(50).forEach { entry ->
        HorizontalDivider(color = colors.border)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) gives the name column whatever width is left after the amount column
            // takes the width of its content.
            Column(modifier = Modifier.weight(1f)) {
                // A null or blank branch name, such as "  ", falls back to branchId.
                Text(
                    text = entry.branchName?.takeIf { it.isNotBlank() } ?: entry.branchId,
                    color = colors.textPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The same fallback applies here: a null or blank employee name shows the
                // operation type instead.
                Text(
                    text = entry.employeeName?.takeIf { it.isNotBlank() } ?: entry.operationType,
                    color = colors.textSecondary,
                    fontSize = 11.sp,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    text = "${entry.amountTenge} ₸",
                    color = if (entry.amountTenge < 0) Color(0xFFFF6B75) else Color(0xFF31D17C),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = billingDateTime(entry.createdAt),
                    color = colors.textMuted,
                    fontSize = 10.sp,
                )
            }
        }
    }
    // This check runs after the loop, which drew nothing for an empty list, so the message sits
    // directly under the totals line.
    if (history.entries.isEmpty()) {
        Text(
            localizedUiText(
                ru = "Операций пока нет",
                kk = "Әзірге операция жоқ",
                en = "No operations yet",
                tr = "Henüz işlem yok",
            ),
            color = colors.textMuted,
            fontSize = 12.sp,
        )
    }
}
