/*
 * Renders the body of the app icon picker dialog. It is written as a class that is itself a
 * `@Composable () -> Unit`, so an instance can be passed wherever a composable content slot is
 * expected. Every input comes through the constructor: the current selection, a busy flag, an
 * optional error, a platform-support flag and two callbacks. The class keeps no state and never
 * changes the selection itself; it only reports taps through onSelected and onDismiss. The
 * highlight, spinner or error change only when the caller builds a new instance with new values.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kz.torvelia.core.theme.OptioThemeColors
import kz.torvelia.core.theme.optioColors
import org.jetbrains.compose.resources.painterResource

/**
 * The two flags gate different things. busy blocks both closing and choosing. supported blocks
 * only choosing, so on an unsupported platform the dialog can still be closed while it is not
 * busy.
 */
private class ProfileAppIconDialogContent(
    private val error: String?,
    private val busy: Boolean,
    private val onDismiss: () -> Unit,
    private val colors: OptioThemeColors,
    private val supported: Boolean,
    private val selected: AppIconOption,
    private val onSelected: (AppIconOption) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Stacks three parts 16.dp apart: a header row, the icon grid, and an error line that
        // appears only when an error is present.
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the title column all the width left after the fixed 40.dp close
                // button. A long subtitle therefore wraps instead of pushing the button out of the
                // row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(3.dp)
                ) {
                    Text(
                        text = profileAppIconTitle(),
                        color = colors.textPrimary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The subtitle depends on supported. Each branch passes the same message in
                    // four languages to profileLocalized.
                    Text(
                        text = if (supported) {
                            profileLocalized(
                                "Choose how Optio looks on your home screen",
                                "Выберите, как Optio выглядит на главном экране",
                                "Optio негізгі экранда қалай көрінетінін таңдаңыз",
                                "Optio'nun ana ekranda nasıl görüneceğini seçin"
                            )
                        } else {
                            profileLocalized(
                                "System icon switching is available on Android and iOS",
                                "Системная смена иконки доступна на Android и iOS",
                                "Жүйелік белгішені ауыстыру Android және iOS-та қолжетімді",
                                "Sistem simgesi değiştirme Android ve iOS'te kullanılabilir"
                            )
                        },
                        color = colors.textSecondary,
                        fontSize = 12.sp
                    )
                }
                // The close button is disabled while busy, so the dialog cannot be dismissed
                // during a switch. While busy it also shows a spinner in place of the close glyph.
                Surface(
                    modifier = Modifier
                        .size(40.dp)
                        .clickable(enabled = !busy, onClick = onDismiss),
                    shape = RoundedCornerShape(10.dp),
                    color = colors.cardStrong
                ) {
                    if (busy) {
                        Box(contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                strokeWidth = 2.dp,
                                color = colors.accent
                            )
                        }
                    } else {
                        ProfileDialogCloseGlyph(tint = colors.textSecondary)
                    }
                }
            }
            // Icon grid, four options per row
            appIconVisuals().chunked(4).forEach { row ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each row comes from chunked(4), and every tile in it takes weight(1f). With
                    // six visuals, for example, the first row holds four quarter-width tiles and
                    // the second holds two half-width tiles. Tile size therefore follows the
                    // number of items in its row.
                    row.forEach { visual ->
                        val isSelected = visual.option == selected
                        // Taps call onSelected only when the platform is supported and nothing is
                        // busy. Tapping the tile that is already selected still calls it.
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .clickable(enabled = supported && !busy) { onSelected(visual.option) },
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(7.dp)
                        ) {
                            // fillMaxWidth with aspectRatio(1f) makes the tile a square whose side
                            // is the column's weighted width. A selected tile gets a 3.dp accent
                            // border; the others get a 1.dp border in the border color.
                            Surface(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .aspectRatio(1f),
                                shape = RoundedCornerShape(16.dp),
                                color = colors.cardStrong,
                                border = BorderStroke(
                                    if (isSelected) 3.dp else 1.dp,
                                    if (isSelected) colors.accent else colors.border
                                )
                            ) {
                                ProfileAppIconVisual(visual)
                            }
                            // The label takes the accent color and a heavier weight when selected,
                            // to match the tile border. It wraps to at most two lines and then
                            // ends in an ellipsis.
                            Text(
                                text = profileAppIconName(visual.option),
                                color = if (isSelected) colors.accent else colors.textSecondary,
                                fontSize = 11.sp,
                                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                                textAlign = TextAlign.Center,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2
                            )
                        }
                    }
                }
            }
            // The error line does not depend on busy, so it can appear while the spinner is
            // showing.
            if (error != null) {
                Text(error, color = colors.danger, fontSize = 12.sp)
            }
        }
    }
}

/**
 * The icon picker as a dialog: the body above on a panel surface. Closing is refused while busy.
 */
@Composable
internal fun ProfileAppIconDialog(
    selected: AppIconOption,
    supported: Boolean,
    busy: Boolean,
    error: String?,
    onSelect: (AppIconOption) -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = optioColors()
    AdaptiveFormContainer(onDismissRequest = onDismiss, busy = busy) {
        Surface(
            modifier = Modifier.widthIn(max = 520.dp).fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = colors.panel,
            border = BorderStroke(1.dp, colors.border),
        ) {
            ProfileAppIconDialogContent(error, busy, onDismiss, colors, supported, selected, onSelect)()
        }
    }
}

/** The close mark of the profile dialogs, centred in its tile. */
@Composable
private fun ProfileDialogCloseGlyph(tint: Color) {
    Box(contentAlignment = Alignment.Center) {
        Text("✕", color = tint, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}

/** The icon's picture, inset in its square tile. */
@Composable
private fun ProfileAppIconVisual(visual: AppIconVisual) {
    Image(
        painter = painterResource(visual.resource),
        contentDescription = profileAppIconName(visual.option),
        modifier = Modifier.fillMaxSize().padding(10.dp),
    )
}
