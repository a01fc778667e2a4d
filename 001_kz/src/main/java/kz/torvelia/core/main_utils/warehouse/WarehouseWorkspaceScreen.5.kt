/*
 * Draws a stateless tab selector: the caller owns the selected tab and receives clicks through a
 * callback, and the strip only shows whatever selection it is handed.
 */
package kz.torvelia.core.main_utils.warehouse

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.theme.optioColors

// The tab strip: a horizontally scrolling row of selectable cards,
// one per warehouse tab, whose titles are looked up from their keys.
@Composable
internal fun WarehouseTabStrip(
    selectedTab: WarehouseTab,
    onTabSelected: (WarehouseTab) -> Unit,
) {
    // Theme colors are read once and drive three selected-versus-unselected choices: card fill,
    // border and label color.
    val colors = optioColors()
    // The row fills the width and scrolls sideways once the cards overflow, and its scroll offset
    // is remembered across recompositions.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Every enum entry gets a card in declaration order, so a new constant appears here
        // automatically, and exactly one card is highlighted.
        WarehouseTab.entries.forEach { tab ->
            val selected = selectedTab == tab
            // Clicking reports the tab even if it is already selected; the highlight moves only
            // when the caller passes the new tab back.
            Card(
                modifier = Modifier.clickable { onTabSelected(tab) },
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (selected) colors.cardStrong else colors.card,
                ),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
                border = BorderStroke(1.dp, if (selected) colors.accent else colors.border),
            ) {
                // A single line keeps every card the same height.
                Text(
                    text = warehouseTabStripText(tab.titleKey),
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                    color = if (selected) colors.accent else colors.textSecondary,
                    fontSize = 13.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                    maxLines = 1,
                )
            }
        }
    }
}
