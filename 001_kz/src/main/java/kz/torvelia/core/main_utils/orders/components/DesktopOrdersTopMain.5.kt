/*
 * Draws a compact summary banner for an order list, with a title, a line saying how many orders
 * are shown, and the filtered total in tenge. The counts are placed into a localized template, and
 * the amount goes through a digit-grouping helper. A separate helper turns stored Russian filter
 * labels into the current interface language.
 */
package kz.torvelia.core.main_utils.orders.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.round
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.i18n.localizedUiText

@Composable
private fun OrderResultSummary(
    totalOrderCount: Int,
    filteredOrderCount: Int,
    filteredAmount: Double,
    hasActiveFilters: Boolean,
    isArchive: Boolean
) {
    val title = if (isArchive) OptioStrings.t(OptioStringKey.OrderArchiveTitle)
    else OptioStrings.t(OptioStringKey.OrderOrdersTitle)
    // With filters active, 5 of 12 orders gives "5 из 12"; without filters, only "5" is shown.
    val scope = if (hasActiveFilters) "$filteredOrderCount из $totalOrderCount"
    else "$filteredOrderCount"
    // The localized template picked here must contain "{scope}", since only that placeholder is
    // replaced with the count text.
    val scopeText = OptioStrings.t(
        if (hasActiveFilters) OptioStringKey.OrderFilteredScope
        else OptioStringKey.OrderShownScope
    ).replace("{scope}", scope)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(Color(0x1418779C))
            .padding(horizontal = 10.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Weight 1 lets this column take whatever width the amount leaves, so a long scope line is
        // cut with an ellipsis while the total stays whole.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(1.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(title, color = Color(0xFF18779C), fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Text(
                scopeText,
                color = Color(0xFF7B8BA3),
                fontSize = 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        Text(
            "${filteredAmount.orderSummaryMoneyText()} ₸",
            color = Color(0xFF36C06A),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}

// Rounds to whole units and groups the digits by thousands with spaces.
private fun Double.orderSummaryMoneyText(): String {
    // kotlin.math.round sends halves to the even neighbour, so 2.5 becomes 2 and 3.5 becomes 4.
    val rounded = round(this).toLong()
    // Reversing, taking chunks of 3 and reversing again groups from the right: 1234568 becomes
    // "8654321", then "865 432 1", then "1 234 568".
    return rounded.toString().reversed().chunked(3).joinToString(" ").reversed()
}

/**
 * Known labels pass their four language variants to localizedUiText, and any other label is
 * returned unchanged.
 */
internal fun savedOrderFilterTitle(value: String): String = when (value) {
    "Сегодня" -> localizedUiText("Сегодня", "Бүгін", "Today", "Bugün")
    "30 дней" -> localizedUiText("30 дней", "30 күн", "30 days", "30 gün")
    "С товарами" -> localizedUiText("С товарами", "Тауарлармен", "With products", "Ürünlü")
    else -> value
}
