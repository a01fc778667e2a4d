/*
 * The header strip of a console table: a full-width row on the strong card colour, with a divider
 * below, holding the header cells the caller draws.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun TableHeader(content: @Composable RowScope.() -> Unit) {
    // Same padding and spacing as the rows, so header cells line up with the row cells.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(adminCardStrong())
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
    HorizontalDivider(color = adminBorder())
}
