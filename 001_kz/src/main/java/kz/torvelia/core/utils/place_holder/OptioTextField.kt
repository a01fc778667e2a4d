/*
 * Renders a labelled single-line text input whose border, background, cursor and label colours
 * follow its error, disabled and focus states. The caller owns the text through value and
 * onValueChange, while a locally remembered TextFieldValue keeps the cursor and selection between
 * recompositions. Focus is read from a shared MutableInteractionSource, so the colour choices
 * update as focus changes. Edits are cut to maxLength before they reach the caller. The label
 * helper turns asterisks in the label into a single trailing required-field star.
 */
package kz.torvelia.core.utils.place_holder

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kz.torvelia.core.platform
import kz.torvelia.core.robotoBoldFont
import kz.torvelia.core.robotoLightFont
import kz.torvelia.core.theme.optioColors

/**
 * Optional prefix, suffix and trailingContent sit in the same 48dp row as the input, and errorText
 * appears below the row.
 */
@Composable
fun OptioTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isError: Boolean = false,
    errorText: String? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    contentType: ContentType? = null,
    prefix: String? = null,
    suffix: String? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    trailingContent: (@Composable () -> Unit)? = null,
    maxLength: Int? = null,
    onMaxLengthReached: (String) -> Unit = {}
) {
    // True when the platform name contains "desktop" in any letter case; the column then gets a
    // fixed 360dp width instead of filling the available width.
    val isDyck = (platform.name.lowercase().contains("desktop"))
    val colors = optioColors()
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    // Starts with the caret after the last character, so "abc" gives selection 3..3.
    var textFieldValue by remember {
        mutableStateOf(TextFieldValue(value, selection = TextRange(value.length)))
    }

    // Rebuilds the local state only when the caller's value differs from the local text, checked
    // after each change of either. When the caller just echoes back what was typed, the texts match
    // and the user's caret is left in place. An outside change, such as a reset to "", or an edit
    // the caller rejects, moves the caret to the end of the caller's text.
    LaunchedEffect(value, textFieldValue.text) {
        if (value != textFieldValue.text) {
            textFieldValue = TextFieldValue(value, selection = TextRange(value.length))
        }
    }

    val shape = RoundedCornerShape(14.dp)
    // The order sets priority: an error colour wins even on a disabled or focused field, and
    // disabled beats focus.
    val borderColor = when {
        isError -> colors.danger
        !enabled -> colors.border
        isFocused -> colors.accent
        colors.isDark -> colors.borderStrong.copy(alpha = 0.88f)
        else -> colors.borderStrong
    }

    // The order differs from the border: a disabled field uses the disabled background even when
    // isError is true.
    val backgroundColor = when {
        !enabled -> colors.cardStrong.copy(alpha = 0.58f)
        isError -> colors.danger.copy(alpha = if (colors.isDark) 0.14f else 0.08f)
        isFocused -> colors.accentSoft.copy(alpha = if (colors.isDark) 0.38f else 0.58f)
        else -> colors.card.copy(alpha = if (colors.isDark) 0.92f else 1f)
    }
    Column(
        modifier = modifier.then(if (isDyck) Modifier.width(360.dp) else Modifier.fillMaxWidth()),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Together with the column's 4dp spacing, this puts 8dp of space above the label.
        Spacer(modifier = Modifier.height(4.dp))
        OptioFieldLabel(
            label = label,
            enabled = enabled,
            isError = isError
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(backgroundColor, shape)
                .border(
                    width = if (isFocused || isError) 1.5.dp else 1.dp,
                    color = borderColor,
                    shape = shape
                )
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            if (prefix != null) {
                Text(
                    text = prefix,
                    color = if (enabled) colors.textSecondary else colors.textMuted,
                    fontSize = 16.sp,
                    fontFamily = robotoBoldFont(),
                    modifier = Modifier.padding(end = 8.dp)
                )
            }

            // Truncates with take, so maxLength must not be negative. Both selection ends are
            // clamped to the new length. For example, with maxLength 4, pasting "123456" with the
            // caret at 6 stores "1234" with the caret at 4. The caller gets the truncated text.
            // onMaxLengthReached fires on every text change that leaves the length exactly at
            // maxLength; updates that only move the caret or selection do not fire it.
            BasicTextField(
                value = textFieldValue,
                enabled = enabled,
                onValueChange = {
                    if (!enabled) return@BasicTextField

                    val newText =
                        if (maxLength != null) it.text.take(maxLength) else it.text

                    val newSelection = TextRange(
                        it.selection.start.coerceAtMost(newText.length),
                        it.selection.end.coerceAtMost(newText.length),
                    )

                    val textChanged = newText != textFieldValue.text

                    textFieldValue = it.copy(
                        text = newText,
                        selection = newSelection
                    )

                    onValueChange(newText)

                    if (maxLength != null && newText.length == maxLength && textChanged) {
                        // With maxLength 0 every update yields "", so the text never changes here.
                        onMaxLengthReached(newText)
                    }
                },
                visualTransformation = visualTransformation,
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    keyboardType = keyboardType,
                    autoCorrectEnabled = if (keyboardType == KeyboardType.Password) false else null
                ),
                interactionSource = interactionSource,
                textStyle = TextStyle(
                    color = if (enabled) colors.textPrimary else colors.textMuted,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Light,
                    fontFamily = robotoLightFont()
                ),
                cursorBrush = SolidColor(if (isError) colors.danger else colors.accent),
                modifier = Modifier
                    .weight(1f)
                    .then(if (contentType != null) Modifier.semantics { this.contentType = contentType } else Modifier)
            )

            if (suffix != null) {
                Text(
                    text = suffix,
                    fontSize = 12.sp,
                    color = if (isFocused) colors.textSecondary else colors.textMuted,
                    modifier = Modifier.padding(start = 8.dp),
                    fontFamily = robotoLightFont(),
                )
            }

            trailingContent?.invoke()
        }

        // An error message needs both isError and non-blank text; isError alone only recolours the
        // field.
        if (isError && !errorText.isNullOrBlank()) {
            Text(
                text = errorText,
                color = colors.danger,
                fontSize = 12.sp,
                fontFamily = robotoLightFont()
            )
        }
    }
}

@Composable
private fun OptioFieldLabel(label: String, enabled: Boolean, isError: Boolean) {
    val colors = optioColors()
    // Removes every asterisk, wherever it appears, and trims trailing spaces. For example, "Phone
    // *" becomes "Phone", and "A*B" becomes "AB".
    val clean = label.replace("*", "").trimEnd()
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = clean,
            fontSize = 14.sp,
            color = when {
                isError -> colors.danger
                enabled -> colors.textPrimary
                else -> colors.textMuted
            },
            fontWeight = FontWeight.Light,
            fontFamily = robotoLightFont()
        )
        // Any asterisk in the original label adds one bold star after the cleaned text, however
        // many asterisks there were.
        if (label.contains("*")) {
            Text(
                text = "*",
                color = when {
                    // The star is red when the field is valid and switches to the theme's danger
                    // colour when isError is true.
                    isError -> colors.danger
                    else -> Color.Red
                },
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = robotoBoldFont(),
            )
        }
    }
}
