/*
 * Two single-line Compose text fields, each drawn inside a rounded box whose border is painted
 * with a brush in drawBehind rather than with a border modifier. Each composable makes its own
 * interaction source, hands it to BasicTextField, and reads the focus state back from it. On the
 * next recomposition, focus changes the stroke width, the border brush and the background tint.
 * The decoration box shows a placeholder under the inner text field only while the value is empty.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.theme.optioColors

/**
 * The field is stateless: the caller owns value and must pass each onValueChange result back in as
 * value, or typed text never appears.
 */
@Composable
fun GradientOutlinedTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    isError: Boolean = false,
    heightDp: Dp = 40.dp,
    cornerDp: Dp = 6.dp,
    strokeDp: Dp = 1.dp,
    contentEndPadding: Dp = 8.dp
) {
    val colors = optioColors()
    // The clip and the drawn stroke both use cornerDp plus 2 dp, so their corners line up; the
    // default 6 dp gives 8 dp.
    val outerRadius = cornerDp + 2.dp
    val shape = RoundedCornerShape(outerRadius)
    // remember keeps one source across recompositions; a fresh source each time would drop the
    // focus interaction that collectIsFocusedAsState reads.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()

    // Чуть жирнее только при фокусе, без изменения размеров в покое.
    val actualStroke = if (isFocused) strokeDp + 0.7.dp else strokeDp
    // drawBehind works in pixels, so the width is converted with the current density; a focused
    // default of 1.7 dp is 5.1 px at density 3.
    val strokePx = with(LocalDensity.current) { actualStroke.toPx() }
    val cornerPx = with(LocalDensity.current) { outerRadius.toPx() }

    // The error case is checked first, so an errored field stays red even when focused, while
    // stroke width and background still follow focus.
    val borderBrush = when {
        isError -> SolidColor(Color.Red)
        isFocused -> Brush.horizontalGradient(listOf(colors.accent, Color(0xFF42D9FF)))
        else -> Brush.horizontalGradient(listOf(colors.borderStrong, colors.accent))
    }

    // Clip comes before background and drawBehind, so the fill takes the rounded shape, and the
    // half of the centred stroke that lies outside the bounds is cut off.
    Box(
        modifier = modifier
            .height(heightDp)
            .clip(shape)
            .background(
                if (isFocused) {
                    // The focused fill is the soft accent at alpha 0.34 in dark theme or 0.54 in
                    // light; unfocused it is the card color at 0.94 or fully opaque.
                    colors.accentSoft.copy(alpha = if (colors.isDark) 0.34f else 0.54f)
                } else {
                    colors.card.copy(alpha = if (colors.isDark) 0.94f else 1f)
                }
            )
            .drawBehind {
                drawRoundRect(
                    brush = borderBrush,
                    cornerRadius = CornerRadius(cornerPx),
                    style = Stroke(width = strokePx)
                )
            },
        contentAlignment = Alignment.CenterStart
    ) {
        // The same interactionSource is passed here, so the focus events from this field are what
        // drive isFocused above.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 8.dp, end = contentEndPadding),
            textStyle = TextStyle(color = colors.textPrimary, fontSize = 14.sp),
            singleLine = true,
            interactionSource = interactionSource,
            cursorBrush = SolidColor(colors.accent),
            decorationBox = { innerTextField ->
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // The placeholder is composed before innerTextField, so the text and cursor
                    // draw over it; it disappears as soon as value holds a character.
                    if (value.isEmpty()) {
                        Text(
                            text = placeholder,
                            color = if (isError) Color.Red.copy(alpha = 0.72f) else colors.textSecondary,
                            fontSize = 14.sp
                        )
                    }
                    innerTextField()
                }
            }
        )
    }
}

/**
 * Draws the same box as GradientOutlinedTextField but has no error state, picks its border brush
 * inside the draw lambda from the isFocused value it captures, and always pads the text by 8 dp on
 * both sides.
 */
@Composable
fun NameTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    heightDp: Dp = 40.dp,
    cornerDp: Dp = 6.dp,
    strokeDp: Dp = 1.dp
) {
    val colors = optioColors()
    val shape = RoundedCornerShape(cornerDp + 2.dp)
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val actualStroke = if (isFocused) strokeDp + 0.7.dp else strokeDp
    val strokePx = with(LocalDensity.current) { actualStroke.toPx() }
    // The radius is rebuilt here from cornerDp plus 2 dp and must stay equal to the clip shape's
    // radius, or the stroke corners will not match the clipped fill.
    val cornerPx = with(LocalDensity.current) { (cornerDp + 2.dp).toPx() }

    Box(
        modifier = modifier
            .height(heightDp)
            .clip(shape)
            .background(
                if (isFocused) {
                    colors.accentSoft.copy(alpha = if (colors.isDark) 0.34f else 0.54f)
                } else {
                    colors.card.copy(alpha = if (colors.isDark) 0.94f else 1f)
                }
            )
            .drawBehind {
                val borderBrush = if (isFocused) {
                    Brush.horizontalGradient(listOf(colors.accent, Color(0xFF42D9FF)))
                } else {
                    Brush.horizontalGradient(listOf(colors.borderStrong, colors.accent))
                }
                drawRoundRect(
                    brush = borderBrush,
                    cornerRadius = CornerRadius(cornerPx),
                    style = Stroke(width = strokePx)
                )
            },
        contentAlignment = Alignment.CenterStart
    ) {
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 8.dp),
            textStyle = TextStyle(color = colors.textPrimary, fontSize = 14.sp),
            singleLine = true,
            interactionSource = interactionSource,
            cursorBrush = SolidColor(colors.accent),
            decorationBox = { innerTextField ->
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // The placeholder always uses textSecondary, since this field has no error
                    // color to switch to.
                    if (value.isEmpty()) {
                        Text(
                            text = placeholder,
                            color = colors.textSecondary,
                            fontSize = 14.sp
                        )
                    }
                    innerTextField()
                }
            }
        )
    }
}
