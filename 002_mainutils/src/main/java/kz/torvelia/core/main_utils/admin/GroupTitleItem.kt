/*
 * Renders one sidebar group heading as small, bold, muted text showing the group's localized
 * title.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Sidebar header row showing the title of a navigation group. */
internal class GroupTitleItem(private val group: ConsoleNavigationGroup) {
    /**
     * Padding is smaller below (3dp) than above (8dp), so the heading sits closer to the section
     * rows that follow it than to the content above.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) = Text(
        getLocalizedTitle(group), modifier = Modifier.padding(start = 10.dp, top = 8.dp, bottom = 3.dp),
        color = adminTextMuted(), fontSize = 10.sp, fontWeight = FontWeight.Bold,
    )
}
