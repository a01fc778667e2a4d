/*
 * Renders one row of the column-settings list: a visibility checkbox, the column's localized title
 * with a note for required columns, and up and down buttons for reordering. Every change goes
 * through the shared PersonalTableViewState by column id. The row itself decides only which
 * controls are enabled, using visible and visibleIndex from the caller and state.visibleIds.
 */
package kz.torvelia.core.main_utils.table

import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.theme.OptioThemeColors

/**
 * visibleIndex is the column's position among the visible ids. A negative value disables both move
 * buttons, because moving up needs an index above zero and moving down needs zero or more.
 */
@Composable
internal fun PersonalTableColumnRow(
    column: PersonalTableColumn,
    visible: Boolean,
    visibleIndex: Int,
    state: PersonalTableViewState,
    colors: OptioThemeColors
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .padding(horizontal = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Required columns cannot be hidden, so their checkbox gets no change handler.
        Checkbox(
            checked = visible,
            onCheckedChange = if (column.required) null else remember(state, column) {
                { _: Boolean -> state.toggle(column.id) }
            }
        )
        // Weight 1f gives the title column all the width left after the checkbox and the two
        // buttons, which pushes the buttons to the end of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = column.localizedTitle(),
                color = colors.textPrimary,
                fontWeight = FontWeight.Medium
            )
            if (column.required) {
                Text(
                    text = localizedUiText(
                        ru = "Обязательное поле",
                        kk = "Міндетті өріс",
                        en = "Required field",
                        tr = "Zorunlu alan"
                    ),
                    color = colors.textSecondary,
                    fontSize = 11.sp
                )
            }
        }
        // Moving up is disabled for the first visible column, at index 0. Each click lambda is
        // remembered per state and column, so the same instance is reused across recompositions.
        IconButton(
            onClick = remember(state, column) { { state.move(column.id, -1) } },
            enabled = visibleIndex > 0
        ) {
            MoveUpIcon()
        }
        // With four visible ids, lastIndex is 3, so moving down is enabled for indices 0 to 2 and
        // disabled at 3.
        IconButton(
            onClick = remember(state, column) { { state.move(column.id, 1) } },
            enabled = visibleIndex >= 0 && visibleIndex < state.visibleIds.lastIndex
        ) {
            MoveDownIcon()
        }
    }
}

@Composable
private fun MoveUpIcon() {
    androidx.compose.material3.Icon(androidx.compose.material.icons.Icons.Filled.KeyboardArrowUp, contentDescription = null)
}

@Composable
private fun MoveDownIcon() {
    androidx.compose.material3.Icon(androidx.compose.material.icons.Icons.Filled.KeyboardArrowDown, contentDescription = null)
}
