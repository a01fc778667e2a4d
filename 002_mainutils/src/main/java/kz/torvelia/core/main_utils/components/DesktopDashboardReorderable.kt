/*
 * Shows four dashboard tiles in an adaptive grid and lets the user reorder them by dragging. A
 * remembered state list holds the tile order, and a nullable index marks the tile being dragged.
 * Each tile-height of vertical drag swaps the tile with a neighbour and moves that index to follow it. The grid then
 * recomposes and draws the dragged tile larger and with a shadow.
 */
package kz.torvelia.core.main_utils.components

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kz.torvelia.core.i18n.localizedUiText

/**
 * Десктоп Dashboard: перетаскивание блоков без зависимостей.
 * Используем pointerInput + keys у LazyVerticalGrid.
 */
@Composable
fun DesktopDashboardReorderable(
    tasks: List<String> // список задач
) {
    // Remembered, so swaps survive recomposition, but every new composition starts from Chart,
    // Table, TaskHeader, Tasks.
    val items = remember {
        mutableStateListOf(
            DashboardItem.Chart,
            DashboardItem.Table,
            DashboardItem.TaskHeader,
            DashboardItem.Tasks
        )
    }

    // Null means no drag is in progress; otherwise it holds the list position of the tile being
    // dragged.
    var draggingIndex by remember { mutableStateOf<Int?>(null) }

    LazyVerticalGrid(
        columns = GridCells.Adaptive(280.dp),
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Keys come from the enum ordinal, so a tile keeps its identity while its position
        // changes.
        itemsIndexed(
            items = items,
            key = { _, item -> item.ordinal }
        ) { index, item ->
            val isDragging = draggingIndex == index

            Box(
                modifier = Modifier
                    .graphicsLayer {
                        // Only the tile at draggingIndex is scaled and shadowed; the others keep
                        // the layer defaults.
                        if (isDragging) {
                            scaleX = 1.05f
                            scaleY = 1.05f
                            shadowElevation = 16f
                        }
                    }
                    .pointerInput(item) {
                        // Keyed on the item, so the detector survives position changes. The
                        // vertical delta is accumulated, and one step is taken each time it
                        // passes the tile's height.
                        var accumulated = 0f
                        detectDragGestures(
                            onDragStart = {
                                accumulated = 0f
                                draggingIndex = items.indexOf(item)
                            },
                            onDrag = { change, dragAmount ->
                                change.consume()
                                accumulated += dragAmount.y
                                val step = when {
                                    accumulated > size.height -> 1
                                    accumulated < -size.height -> -1
                                    else -> 0
                                }
                                if (step != 0) {
                                    accumulated -= step * size.height
                                    val current = items.indexOf(item)
                                    val newIndex = (current + step)
                                        .coerceIn(0, items.lastIndex)
                                    if (newIndex != current) {
                                        // For example, dragging down at index 1 swaps items 1 and 2;
                                        // at index 3 the target is clamped to 3, so nothing happens.
                                        items.swap(current, newIndex)
                                        // Keeps the highlight on the moved tile at its new position.
                                        draggingIndex = newIndex
                                    }
                                }
                            },
                            onDragEnd = { draggingIndex = null },
                            onDragCancel = { draggingIndex = null }
                        )
                    }
            ) {
                Text(item.localizedTitle())
            }
        }
    }
}

/* --- Дополнительные элементы --- */

private fun DashboardItem.localizedTitle(): String {
    // The when is exhaustive over the enum, so adding a DashboardItem requires a new title branch.
    return when (this) {
        DashboardItem.Chart -> localizedUiText("Диаграмма", "Диаграмма", "Chart", "Grafik")
        DashboardItem.Table -> localizedUiText("Таблица", "Кесте", "Table", "Tablo")
        DashboardItem.TaskHeader -> localizedUiText("Заголовок задач", "Тапсырмалар тақырыбы", "Task heading", "Görev başlığı")
        DashboardItem.Tasks -> localizedUiText("Задачи", "Тапсырмалар", "Tasks", "Görevler")
    }
}

/**
 * Swaps two elements in place. If either index is out of range it returns without changes instead
 * of throwing, and i equal to j also leaves the list unchanged.
 */
fun <T> MutableList<T>.swap(i: Int, j: Int) {
    if (i !in indices || j !in indices) return
    val tmp = this[i]
    this[i] = this[j]
    this[j] = tmp
}
