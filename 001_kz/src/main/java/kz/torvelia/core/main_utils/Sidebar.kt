/*
 * Renders a vertical navigation menu of enabled items next to a drag handle that resizes it.
 * Sidebar keeps the width in pixels as remembered state and clamps drags between 64 and 240 dp. It
 * also derives a compact flag when the width falls below 96 dp or forceCompact is set.
 * SidebarContent takes that flag and lays out each row either as an icon with a tooltip or as an
 * icon plus a title. Clicks pass only the item id upward; the caller owns selectedMenuId, so the
 * highlight moves only when the caller passes a new id.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.resizePointerIcon
import kz.torvelia.core.theme.optioColors
import kz.torvelia.core.utils.model.data.MenuItem

// Navigation sidebar whose width can be changed by dragging its handle.
@Composable
fun Sidebar(
    menuItems: List<MenuItem>,
    selectedMenuId: String,
    onMenuItemClick: (String) -> Unit,
    forceCompact: Boolean = false,
) {
    val density = LocalDensity.current
    val colors = optioColors()
    // Limits are converted to pixels because drag deltas arrive in pixels; the width is stored in
    // pixels and turned back into dp only for the width modifier.
    val minWidthPx = with(density) { 64.dp.toPx() }
    val maxWidthPx = with(density) { 240.dp.toPx() }
    val defaultWidthPx = with(density) { 216.dp.toPx() }
    // The dragged width survives recomposition through remember and starts at 216 dp.
    var sidebarWidthPx by remember { mutableStateOf(defaultWidthPx) }
    // forceCompact overrides the displayed width without overwriting the stored one, so the last
    // dragged width comes back when forceCompact turns false.
    val sidebarWidthPxValue = if (forceCompact) minWidthPx else sidebarWidthPx
    // Example at density 2: 96 dp is 192 px, so a width of 180 px is compact and 200 px shows
    // titles; the threshold lies between the 64 dp minimum and the 240 dp maximum.
    val isCompact = forceCompact || sidebarWidthPxValue < with(density) { 96.dp.toPx() }

    Row(modifier = Modifier.fillMaxHeight()) {
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(with(density) { sidebarWidthPxValue.toDp() })
                .background(colors.navigation.background)
                .border(1.dp, colors.navigation.border, RoundedCornerShape(topEnd = 10.dp)),
        ) {
            SidebarContent(
                menuItems = menuItems,
                selectedMenuId = selectedMenuId,
                onMenuItemClick = onMenuItemClick,
                isCompact = isCompact,
            )
        }

        // Drag handle for resizing the sidebar.
        if (!forceCompact) {
            // The handle is omitted while compact is forced, so the stored width cannot change in
            // that state.
            Spacer(Modifier.width(5.dp))
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(3.dp),
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    modifier = Modifier
                        .height(150.dp)
                        .fillMaxWidth()
                        .cursorForResize()
                        .background(colors.accent, RoundedCornerShape(10.dp))
                        .pointerInput(Unit) {
                            // pointerInput is keyed on Unit, so the detector is set up once. It
                            // still sees the current width because it reads and writes the
                            // delegated state on every drag event.
                            detectHorizontalDragGestures { change, dragAmount ->
                                change.consume()
                                // consume stops parents from also acting on the drag. Example at
                                // density 2: the range is 128 to 480 px, so 470 px dragged by +30
                                // becomes 480 and 140 px dragged by -30 becomes 128.
                                sidebarWidthPx = (sidebarWidthPx + dragAmount)
                                    .coerceIn(minWidthPx, maxWidthPx)
                            }
                        },
                )
            }
        }
    }
}

@Composable
fun SidebarContent(
    menuItems: List<MenuItem>,
    selectedMenuId: String,
    onMenuItemClick: (String) -> Unit,
    isCompact: Boolean,
) {
    val sidebarColors = optioColors().navigation
    // Disabled items are dropped entirely rather than shown greyed.
    val visibleItems = menuItems.filter { it.enabled }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(end = 6.dp)
            .padding(vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // A header is drawn only when an item's group differs from the one just before it, so
        // items must be contiguous by group. Groups A, A, B, A produce headers A, B, A. A null or
        // blank group prints nothing but still resets the tracking, and compact mode hides all
        // headers.
        var previousGroup: String? = null
        visibleItems.forEach { item ->
            val group = item.group
            if (group != previousGroup) {
                if (!group.isNullOrBlank() && !isCompact) {
                    Text(
                        text = group,
                        modifier = Modifier.padding(start = 14.dp, top = 6.dp),
                        color = sidebarColors.muted,
                        fontSize = 11.sp,
                        maxLines = 1,
                    )
                }
            }
            previousGroup = group

            // Selection is plain id equality, so duplicate ids would highlight several rows.
            val selected = item.id == selectedMenuId

            // Clipping before clickable confines the click ripple to the rounded right edge.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(topEnd = 10.dp, bottomEnd = 10.dp))
                    .clickable { onMenuItemClick(item.id) },
            ) {
                // The 6 dp indicator stays in the layout as transparent when unselected, so
                // selecting a row does not shift its content.
                Box(
                    modifier = Modifier
                        .width(6.dp)
                        .height(44.dp)
                        .clip(RoundedCornerShape(topEnd = 3.dp, bottomEnd = 3.dp))
                        .background(if (selected) sidebarColors.indicator else Color.Transparent),
                )

                Spacer(Modifier.width(4.dp).height(44.dp))

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(44.dp)
                        .background(if (selected) sidebarColors.selectedBackground else Color.Transparent),
                ) {
                    if (isCompact) {
                        // In compact mode the title reaches the user only through this tooltip and
                        // the icon's content description; an item without an icon shows an empty
                        // cell.
                        TooltipBox(
                            positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
                            tooltip = { PlainTooltip { Text(item.title) } },
                            state = rememberTooltipState(),
                        ) {
                            Box(
                                modifier = Modifier.fillMaxSize(),
                                contentAlignment = Alignment.Center,
                            ) {
                                // The icon is centred in the full 44 dp cell because no title
                                // shares the space.
                                item.icon?.let { icon ->
                                    Icon(
                                        painter = icon,
                                        contentDescription = item.title,
                                        modifier = Modifier.size(24.dp),
                                        tint = if (selected) sidebarColors.indicator else sidebarColors.muted,
                                    )
                                }
                            }
                        }
                    } else {
                        Row(
                            modifier = Modifier
                                .padding(start = 14.dp, end = 8.dp)
                                .fillMaxSize(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // contentDescription is null here because the Text beside the icon
                            // already carries the title.
                            item.icon?.let { icon ->
                                Icon(
                                    painter = icon,
                                    contentDescription = null,
                                    modifier = Modifier.size(24.dp),
                                    tint = if (selected) sidebarColors.indicator else sidebarColors.muted,
                                )
                            }
                            Spacer(Modifier.width(12.dp))
                            // Two lines let a long title wrap inside the fixed 44 dp row instead
                            // of being cut after one line.
                            Text(
                                text = item.title,
                                color = if (selected) sidebarColors.selectedText else sidebarColors.text,
                                fontSize = 14.sp,
                                maxLines = 2,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Applied to the drag handle so hovering it shows the pointer icon returned by resizePointerIcon.
 */
fun Modifier.cursorForResize(): Modifier = this.pointerHoverIcon(resizePointerIcon())
