/*
 * Maps each dashboard block kind to a localized heading, and draws the card that holds one block.
 * DashboardBlock shows an optional header bar and then the caller's content below it. On desktop
 * the header also carries a move icon, and its drag gestures go to the caller's onDragStart,
 * onDrag and onDragEnd callbacks, so any reordering state stays with the caller. The centerContent
 * flag decides whether the body is centered in the available space or wraps its content at the top
 * start.
 */
package kz.torvelia.core.main_utils.components

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.isDesktop
import kz.torvelia.core.relocationIconPainter
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.theme.optioColors

/**
 * The when must cover every DashboardBlockData variant, so a new variant needs a branch here.
 * Tasks is matched by type with is, so every Tasks value gets the same heading whatever data it
 * carries.
 */
fun DashboardBlockData.localizedTitle(): String =
    when (this) {
        DashboardBlockData.Chart -> localizedUiText(
            ru = "Баланс",
            kk = "Баланс",
            en = "Balance",
            tr = "Bakiye",
        )
        DashboardBlockData.Table -> localizedUiText(
            ru = "История входов",
            kk = "Кіру тарихы",
            en = "Sign-in history",
            tr = "Giriş geçmişi",
        )
        DashboardBlockData.TaskHeader -> localizedUiText(
            ru = "Список задач",
            kk = "Тапсырмалар тізімі",
            en = "Task list",
            tr = "Görev listesi",
        )
        is DashboardBlockData.Tasks -> localizedUiText(
            ru = "Задачи",
            kk = "Тапсырмалар",
            en = "Tasks",
            tr = "Görevler",
        )
    }

@Composable
fun DashboardBlock(
    modifier: Modifier = Modifier,
    backgroundColor: Color? = null,
    cornerRadius: Int = 12,
    elevation: Int = 2,
    title : String? = null,
    topStartContent: @Composable (() -> Unit)? = null,
    topEndContent: @Composable (() -> Unit)? = null,
    centerContent: Boolean = false,
    onDragStart: (() -> Unit)? = null,
    onDrag: ((offset: Offset) -> Unit)? = null,
    onDragEnd: (() -> Unit)? = null,
    content: @Composable () -> Unit
) {
    // The palette is read once and used for both the default card color and the header bar
    // background.
    val colors = optioColors()
    // The caller's modifier comes before fillMaxWidth, so the card always spans the full width. A
    // null backgroundColor falls back to colors.card.
    Card(
        modifier = modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(cornerRadius.dp),
        colors = CardDefaults.cardColors(containerColor = backgroundColor ?: colors.card),
        elevation = CardDefaults.cardElevation(defaultElevation = elevation.dp)
    ) {
        Column (horizontalAlignment = Alignment.CenterHorizontally) {
            // The 64dp header bar appears only if at least one of the three header inputs is
            // given. With title, topStartContent and topEndContent all null, the content starts at
            // the top edge of the card.
            if (title != null || topStartContent != null || topEndContent != null) {
                Row (
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(64.dp)
                        .background(colors.accentStrong)
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Row (
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A non-null topStartContent returns Unit, which is not null, so the elvis
                        // never reaches title. The title text is drawn only when no start slot is
                        // passed.
                        topStartContent?.invoke() ?: title?.let {
                            Text(
                                text = it,
                                color = Color.White,
                                fontSize = 18.sp
                            )
                        }
                    }
                    // The end group shows the caller's topEndContent first, then the move handle
                    // to its right.
                    Row (
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ){
                        topEndContent?.invoke()
                        // The drag handle exists only on desktop. On other platforms the drag
                        // callbacks are never invoked.
                        if (isDesktop()) {
                            Icon(
                                painter = relocationIconPainter,
                                contentDescription = localizedUiText(
                                    ru = "Переместить",
                                    kk = "Жылжыту",
                                    en = "Move",
                                    tr = "Taşı",
                                ),
                                modifier = Modifier
                                    .padding(start = 8.dp)
                                    .pointerInput(onDragStart, onDrag, onDragEnd) {
                                        // pointerInput is keyed on the three callbacks, so the
                                        // detector restarts when any of them changes instead of
                                        // keeping old lambdas. Each change is consumed so that
                                        // parents do not react to the same drag. onDrag receives
                                        // the delta of each move event, not the total offset since
                                        // the drag started.
                                        detectDragGestures(
                                            onDragStart = { onDragStart?.invoke() },
                                            onDragEnd = { onDragEnd?.invoke() },
                                            // A cancelled drag is finished the same way as a completed one.
                                            onDragCancel = { onDragEnd?.invoke() },
                                            onDrag = { change, dragAmount ->
                                                change.consume()
                                                onDrag?.invoke(dragAmount)
                                            }
                                        )
                                    },
                                tint = Color.Unspecified
                            )
                        }
                    }
                }
            }

            // With centerContent the box fills all the space the card allows and centers the
            // content. Otherwise the box wraps the content at the top start. Both cases keep 16dp
            // padding.
            if (centerContent) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    content()
                }
            } else {
                Box(
                    modifier = Modifier
                        .padding(16.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    content()
                }
            }
        }
    }
}
