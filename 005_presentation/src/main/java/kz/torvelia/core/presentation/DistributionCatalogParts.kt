/*
 * Small pieces the distribution catalogue calls: a title with an optional count and the price-list
 * mode label.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kz.torvelia.core.operations.OperationPriceListMode
import kz.torvelia.core.theme.optioColors

/** A section title; a null count (still loading) shows no pill. */
@Composable
internal fun DistributionSectionTitle(title: String, count: String?) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(title, color = optioColors().textPrimary, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        count?.let { DistributionStatusPill(it) }
    }
}

@Composable
internal fun priceModeLabel(mode: OperationPriceListMode) {
    Text(cataloguePriceModeLabel(mode))
}
