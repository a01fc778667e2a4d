/*
 * Draws the admin sidebar row for the section at an index. It compares that section with the
 * current selection to get one selected flag, and that flag sets the fill, border, icon tint and
 * text style. A click passes the row's section to the callback.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Clickable sidebar row for one admin section; the selected one is highlighted. */
internal class SidebarSectionItem(
    private val items: List<AdminSection>,
    private val selectedSection: AdminSection,
    private val onSectionChange: (AdminSection) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val section = items[index]
        // The comparison uses AdminSection equality, so if the list holds duplicate entries, every
        // matching row shows as selected.
        val selected = section == selectedSection
        // A selected row gets an accent fill at 18% opacity and an accent outline at 55%. Other
        // rows get neither.
        val fill = if (selected) adminAccent().copy(alpha = .18f) else Color.Transparent
        val border = if (selected) Modifier.border(1.dp, adminAccent().copy(alpha = .55f), RoundedCornerShape(9.dp)) else Modifier
        // The lambda is remembered per callback and section, so recomposition reuses the same
        // click handler instead of creating a new one each time.
        val onClick = remember(onSectionChange, section) { { onSectionChange(section) } }
        // Background and border share the 9dp rounded shape, and padding comes after clickable, so
        // the whole padded row responds to taps.
        Row(
            modifier = Modifier.fillMaxWidth().background(fill, RoundedCornerShape(9.dp)).then(border)
                .clickable(onClick = onClick)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(section.navigationIcon(), null, modifier = Modifier.size(19.dp), tint = if (selected) adminAccent() else adminTextSecondary())
            Text(
                getLocalizedTitle(section),
                color = if (selected) adminAccent() else adminTextSecondary(),
                fontSize = 12.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
