/*
 * Draws one lazy-list item as a bordered card: a header with the module title and subtitle, then
 * one row per data module with thin dividers between them. Each row's "more" action starts
 * refreshModule for that module in the caller's coroutine scope, so the refresh runs as long as
 * that scope is active. The card itself holds no state beyond the remembered click handlers.
 */
package kz.torvelia.core.main_utils.sync

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.theme.OptioThemeColors

/**
 * Card listing the data modules with a title, a subtitle and a divider between rows.
 */
@Composable
internal fun LazyItemScope.DataStatusScreenItemContent(
    colors: OptioThemeColors,
    modules: List<DataModuleRowModel>,
    copy: DataStatusCopy,
    scope: CoroutineScope,
    api: OptioOperationsApi,
) {
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.border),
        modifier = Modifier.fillMaxWidth().widthIn(max = 1180.dp)
    ) {
        Column(Modifier.fillMaxWidth()) {
            // The header uses the same 18dp side inset as the dividers below, so the text and the
            // divider lines start at the same edge.
            Column(Modifier.padding(start = 18.dp, top = 16.dp, end = 18.dp, bottom = 10.dp)) {
                Text(copy.modulesTitle, color = colors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text(copy.modulesSubtitle, color = colors.textSecondary, fontSize = 12.sp)
            }
            // With three modules, dividers follow index 0 and 1 but not index 2. An empty list
            // shows only the header.
            modules.forEachIndexed { index, module ->
                // The click handler is kept across recompositions until scope, row or api change.
                val onMore = remember(scope, module, api) {
                    {
                        scope.launch { api.refreshModule(module.module) }
                        // Without Unit, the lambda would return the Job from launch, so this keeps
                        // onMore typed as () -> Unit.
                        Unit
                    }
                }
                DataModuleRow(module, copy, onRefresh = onMore)
                // The divider is a 1dp box in the border colour at 70% alpha, inset 18dp on each
                // side.
                if (index != modules.lastIndex) Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 18.dp)
                        .height(1.dp)
                        .background(colors.border.copy(alpha = 0.7f))
                )
            }
        }
    }
}
