/*
 * Shows consolidated DMS totals as a wrapping grid of cards, each pairing a Russian label with a
 * formatted value taken from DmsConsolidation.
 */
package kz.torvelia.core.main_utils.dms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import kz.torvelia.core.dms.DmsConsolidation

/**
 * The primary-sales card appears only when manufacturer is true, and the regional plan card only
 * when targetTenge is non-null, so three to five cards render.
 */
@Composable
internal fun DmsTotals(totals: DmsConsolidation, manufacturer: Boolean) {
    // Cards wrap onto a new row when the width runs out.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(9.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Rows that don't apply are null and get dropped.
        listOfNotNull(
            "Партнёры с публикацией" to "${totals.reportingPartners} / ${totals.activePartners}",
            "Первичные продажи".takeIf { manufacturer }?.let { it to dmsMoney(totals.primaryTenge) },
            "Вторичный оборот" to dmsMoney(totals.secondaryTenge),
            "Сопоставимый денежный факт" to "${totals.comparableRevenuePartners} / ${totals.activePartners}",
            totals.targetTenge?.let { "План региона" to "${dmsMoney(it)} · ${dmsPercent(totals.attainmentPercent)}" },
        ).forEach { (label, value) ->
            Card {
                // Card content lays out as a column, so the label stacks above its value.
                Text(text = label)
                Text(text = value)
            }
        }
    }
}
