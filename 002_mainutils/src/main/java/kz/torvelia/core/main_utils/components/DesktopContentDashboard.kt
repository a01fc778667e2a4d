/*
 * Shows a padded card holding an adaptive grid of dashboard blocks that the user can rearrange by
 * dragging. DesktopContentDashboard keeps its own editable copy of the blocks and measures the
 * grid and its items. It turns the pointer's drag distance into a target cell and, when the drag
 * ends, swaps the dragged block with that target using swapItems. It then reports the new order.
 * RenderDashboardBlock chooses what each block draws from its DashboardBlockData subtype.
 */
package kz.torvelia.core.main_utils.components

import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import kotlin.math.max
import kotlin.math.roundToInt
import kz.torvelia.core.charts.BalancePieChart
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.main.LoginHistoryPreviewCard
import kz.torvelia.core.main_utils.main.LoginHistoryState
import kz.torvelia.core.theme.optioColors

/**
 * Owns the block order once it is composed. Drag state (draggingIndex, targetIndex, dragOffset) is
 * set on drag start, updated while dragging and always reset to empty on end or cancel. Passing
 * null for onOrderChanged turns off order notifications.
 */
@Composable
internal fun DesktopContentDashboard(
    initialBlocks: List<DashboardBlockData>,
    loginHistoryState: LoginHistoryState,
    onOrderChanged: ((List<DashboardBlockData>) -> Unit)? = {}
) {
    val colors = optioColors()

    // A remember with no keys copies initialBlocks only on first composition, so later changes to
    // that parameter do not reach the grid; from then on, only drags change this list.
    val blocks = remember { mutableStateListOf(*initialBlocks.toTypedArray()) }
    // Null means no drag is in progress; otherwise it is the grid index of the block being
    // dragged.
    var draggingIndex by remember { mutableStateOf<Int?>(null) }
    var dragOffset by remember { mutableStateOf(Offset.Zero) }
    // Index the dragged block would swap with. It starts equal to draggingIndex, so a tiny drag
    // changes nothing.
    var targetIndex by remember { mutableStateOf<Int?>(null) }
    val density = LocalDensity.current
    val minItemWidth = 280.dp
    val gridSpacing = 16.dp
    // Filled from layout callbacks, so it stays 0 until the grid is first placed.
    var gridWidthPx by remember { mutableStateOf(0f) }
    val minItemWidthPx = with(density) { minItemWidth.toPx() }
    val gridSpacingPx = with(density) { gridSpacing.toPx() }
    // Every item writes its measured size here, so the value is whatever the most recently
    // positioned block reported.
    var itemWidthPx by remember { mutableStateOf(0f) }
    var itemHeightPx by remember { mutableStateOf(0f) }
    // The column count used for row-to-index arithmetic. It is computed by hand to match
    // GridCells.Adaptive, because the grid does not expose its own count.
    var columns by remember { mutableStateOf(1) }

    Card(
        modifier = Modifier.fillMaxSize(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(
            containerColor = colors.appBackground
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 0.dp
        )
    ) {
        Box(modifier = Modifier.fillMaxSize().padding(16.dp)) {
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minItemWidth),
                modifier = Modifier
                    .fillMaxSize()
                    .onGloballyPositioned { coords ->
                        gridWidthPx = coords.size.width.toFloat()
                        // Each column takes one item width plus one gap, and the last column has
                        // no gap, which is why a gap is added to the width. For example, a 900px
                        // grid with 280px items and 16px gaps gives (900+16)/(280+16) ≈ 3.09, so 3
                        // columns. A narrow grid is clamped to 1 column.
                        columns = max(1, ((gridWidthPx + gridSpacingPx) / (minItemWidthPx + gridSpacingPx)).toInt())
                    },
                verticalArrangement = Arrangement.spacedBy(gridSpacing),
                horizontalArrangement = Arrangement.spacedBy(gridSpacing)
            ) {
                // Keying items by id lets Compose keep each block's state with the block after a
                // swap, instead of with its position.
                itemsIndexed(blocks, key = { _, item -> item.id }) { index, item ->
                    val isDragging = draggingIndex == index
                    // The dragged block never highlights itself; the border marks only a different
                    // cell that is about to receive it.
                    val isTarget = targetIndex == index && draggingIndex != null && !isDragging
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .onGloballyPositioned { coords ->
                                itemWidthPx = coords.size.width.toFloat()
                                itemHeightPx = coords.size.height.toFloat()
                            }
                            .pointerInput(item.id, index) {
                                // pointerInput is keyed on the index as well, so the detector
                                // restarts after a reorder and its callbacks capture the block's
                                // current position.
                                detectDragGestures(
                                    onDragStart = {
                                        draggingIndex = index
                                        targetIndex = index
                                        dragOffset = Offset.Zero
                                    },
                                    onDrag = { change, dragAmount ->
                                        change.consume()
                                        dragOffset += dragAmount
                                        // Translate the drag distance into a grid cell shift
                                        val from = draggingIndex
                                        val cellWidth = itemWidthPx + gridSpacingPx
                                        val cellHeight = itemHeightPx + gridSpacingPx
                                        if (from != null && cellWidth > 0f && cellHeight > 0f) {
                                            // Rounding means the block must be dragged past half a
                                            // cell before the target moves. For example, 320px
                                            // over a 296px cell rounds 1.08 to 1.
                                            val columnShift = (dragOffset.x / cellWidth).roundToInt()
                                            val rowShift = (dragOffset.y / cellHeight).roundToInt()
                                            // Flattens the row and column shift into a list index.
                                            // For example, starting at index 4 with 3 columns, a
                                            // shift of one row up and one column right gives 4 − 3
                                            // + 1 = 2. Clamping keeps drags past the edges on the
                                            // first or last block.
                                            targetIndex = (from + rowShift * columns + columnShift)
                                                .coerceIn(0, blocks.lastIndex)
                                        }
                                    },
                                    onDragEnd = {
                                        val from = draggingIndex
                                        val to = targetIndex
                                        if (from != null && to != null && from != to) {
                                            // An exchange, not an insertion: only the source and
                                            // target trade places, and every block between them
                                            // stays where it was.
                                            blocks.swapItems(from, to)
                                            // Passes a snapshot copy of the list, so the callback
                                            // does not hold the live state list.
                                            onOrderChanged?.invoke(blocks.toList())
                                        }
                                        draggingIndex = null
                                        targetIndex = null
                                        dragOffset = Offset.Zero
                                    },
                                    onDragCancel = {
                                        draggingIndex = null
                                        targetIndex = null
                                        dragOffset = Offset.Zero
                                    }
                                )
                            }
                            .zIndex(if (isDragging) 1f else 0f)
                            .graphicsLayer {
                                // Only the dragged block follows the pointer; zIndex above keeps
                                // it drawn over its neighbours. It returns to its grid slot when
                                // the offset resets.
                                if (isDragging) {
                                    translationX = dragOffset.x
                                    translationY = dragOffset.y
                                }
                            }
                            .border(
                                2.dp,
                                if (isTarget) colors.textPrimary else Color.Transparent,
                                RoundedCornerShape(12.dp)
                            )
                    ) {
                        // Every block gets the same login history state, even blocks that do not
                        // use it.
                        RenderDashboardBlock(item, loginHistoryState)
                    }
                }
            }
        }
    }
}

/**
 * Picks what to draw from the block's subtype. The when covers each subtype shown, and only Tasks
 * reads data from the block itself.
 */
@Composable
internal fun RenderDashboardBlock(block: DashboardBlockData, loginHistoryState: LoginHistoryState) {
    val colors = optioColors()
    when (block) {
        is DashboardBlockData.Chart -> {
            // Заглушка диаграммы
            val chartData = listOf(186f, 75f, 37f)
            // Shadows the theme colors inside this branch with fixed slice colors, one per value
            // in chartData.
            val colors = listOf(Color(0xFFEF5350), Color(0xFF42A5F5), Color(0xFFFFA726))
            val label = "1.200.700"
            BalancePieChart(chartData, colors, label)
        }
        is DashboardBlockData.TaskHeader -> {
            // Supplies the same heading in four languages for localizedUiText to choose from.
            Text(
                text = localizedUiText(
                    "📌 Заголовок задач",
                    "📌 Тапсырмалар тақырыбы",
                    "📌 Task heading",
                    "📌 Görev başlığı"
                ),
                color = colors.textPrimary,
                fontSize = 16.sp
            )
        }
        is DashboardBlockData.Tasks -> {
            // Draws one bulleted line per task in list order. An empty task list draws an empty
            // column.
            Column {
                block.tasks.forEach { task ->
                    Text(
                        text = "• $task",
                        color = colors.textPrimary,
                        fontSize = 14.sp
                    )
                }
            }
        }
        is DashboardBlockData.Table -> {
            // The table content comes from loginHistoryState, not from the block.
            LoginHistoryPreviewCard(loginHistoryState)
        }
    }
}

// Вспомогательная функция swapItems для MutableList
fun <T> MutableList<T>.swapItems(i: Int, j: Int) {
    // Indices out of range leave the list untouched without any error. Passing equal indices
    // rewrites the element with itself.
    if (i in indices && j in indices) {
        val temp = this[i]
        this[i] = this[j]
        this[j] = temp
    }
}
