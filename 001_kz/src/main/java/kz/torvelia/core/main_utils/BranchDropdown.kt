/*
 * Renders a compact branch picker: a clickable label showing the selected branch, a subtitle and
 * an arrow, plus a menu that lists every branch. Only the open or closed state of the menu is kept
 * here. The selection itself comes in through selectedBranch and goes out through onBranchChange,
 * so the caller must pass the new value back before the label and highlight change. displayName
 * turns each raw branch string into the text shown, while comparisons and callbacks always use the
 * raw string.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.arrowDownIconPainter
import kz.torvelia.core.robotoRegularFont
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.theme.optioColors

/**
 * displayName defaults to showing the raw string unchanged, and the default subtitle is looked up
 * from OptioStrings on each call. An empty branches list still opens a menu, but it has no items.
 */
@Composable
fun BranchDropdown(
    branches: List<String>,
    selectedBranch: String,
    onBranchChange: (String) -> Unit,
    displayName: (String) -> String = { it },
    subtitle: String = OptioStrings.t(OptioStringKey.BranchesSubtitle)
) {
    // Remembered so the menu stays open across recompositions; it becomes true on a row click and
    // false on dismiss or on picking an item.
    var expanded by remember { mutableStateOf(false) }
    val colors = optioColors()
    val interactionSource = remember { MutableInteractionSource() }
    // The same source is handed to clickable below, so hovering the row tints it with cardStrong;
    // indication = null turns off the ripple, leaving that tint as the only pointer feedback.
    val isHovered by interactionSource.collectIsHoveredAsState()

    Box(modifier = Modifier.padding(horizontal = 8.dp), contentAlignment = Alignment.TopStart) {
        // Width is held between 120 and 168 dp, so long names are cut with an ellipsis inside the
        // weighted column and still leave room for the spacer and the 16 dp arrow.
        Row(
            modifier = Modifier
                .widthIn(min = 120.dp, max = 168.dp)
                .background(
                    if (isHovered) colors.cardStrong else Color.Transparent,
                    RoundedCornerShape(8.dp),
                )
                .clickable(interactionSource = interactionSource, indication = null) { expanded = true }
                .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    displayName(selectedBranch),
                    color = colors.textPrimary,
                    fontSize = 14.sp,
                    fontFamily = robotoRegularFont(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Text(
                    subtitle,
                    color = colors.accent,
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            Spacer(Modifier.size(6.dp))
            Icon(
                painter = arrowDownIconPainter,
                contentDescription = OptioStrings.t(OptioStringKey.BranchesOpenListContentDescription),
                modifier = Modifier.size(16.dp),
                tint = colors.textSecondary,
            )
        }
        // Placed in the same Box as the row, so the menu opens anchored to it and is shown only
        // while expanded is true.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .background(Color.Transparent, RoundedCornerShape(20.dp)),
            containerColor = colors.card,
        ) {
            // An item is highlighted when it equals selectedBranch, with accent text on an
            // accentSoft background; if the selection is not in the list, no item is marked.
            // Clicking an item closes the menu before reporting it, and re-picking the current
            // branch still calls onBranchChange.
            branches.forEach { branch ->
                DropdownMenuItem(
                    text = {
                        Text(
                            displayName(branch),
                            color = if (branch == selectedBranch) colors.accent else colors.textPrimary,
                            fontSize = 14.sp,
                        )
                    },
                    onClick = {
                        expanded = false
                        onBranchChange(branch)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(if (branch == selectedBranch) colors.accentSoft else colors.card),
                )
            }
        }
    }
}
