/*
 * Draws the body of a column-settings editor: a header with a title, a count of visible columns
 * and a close icon, then the column editor content between two dividers, and a footer with reset
 * and confirm buttons. It reads the PersonalTableViewState it is given for the counts, and hands
 * that same state to the content and to the reset action. Closing is left to the caller: both the
 * close icon and the confirm button invoke onDismiss.
 */
package kz.torvelia.core.main_utils.table

import androidx.compose.material.icons.filled.Close
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.theme.OptioThemeColors

/**
 * Keeps the colors, the state and the dismiss callback, so the body can be called like a
 * composable function through invoke.
 */
class PersonalTableViewEditorBody(
    private val colors: OptioThemeColors,
    private val state: PersonalTableViewState,
    private val onDismiss: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        Column {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 22.dp, top = 16.dp, end = 12.dp, bottom = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(3.dp),
                ) {
                    Text(
                        text = localizedUiText("Настройка столбцов", "Бағандарды баптау", "Column settings", "Sutun ayarlari"),
                        color = colors.textPrimary,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // The two counts are read from state when this runs and fill the {visible} and
                    // {total} placeholders in each language variant. With 5 of 8 columns visible,
                    // the English text reads "Showing 5 of 8."
                    Text(
                        text = localizedUiText(
                            "Отображается {visible} из {total}. Порядок сохраняется для вашего аккаунта.",
                            "{total} ішінен {visible} көрсетіледі. Рет аккаунтыңыз үшін сақталады.",
                            "Showing {visible} of {total}. The order is saved for your account.",
                            "{total} alandan {visible} tanesi gosteriliyor. Sira hesabiniz icin kaydedilir.",
                            "visible" to state.visibleIds.size.toString(),
                            "total" to state.columns.size.toString(),
                        ),
                        color = colors.textSecondary,
                        fontSize = 12.sp,
                    )
                }
                // The close icon and the footer button run the same callback, so the caller cannot
                // tell which one closed the editor.
                IconButton(onClick = onDismiss) {
                    PersonalTableViewEditorIcon(colors, tint = colors.textSecondary)
                }
            }

            HorizontalDivider(color = colors.border)

            PersonalTableViewEditorContent(state, true)

            HorizontalDivider(color = colors.border)

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 18.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Reset calls straight into the state and leaves the editor open. Only the other
                // footer button or the close icon dismisses it.
                TextButton(
                    onClick = state::reset,
                ) {
                    Text(
                        text = localizedUiText("Сбросить по умолчанию", "Әдепкі күйге қайтару", "Reset to default", "Varsayilana don"),
                    )
                }
                // The confirm button only calls onDismiss. Whatever the editor changed stays in
                // state, and nothing is committed here.
                Button(
                    onClick = onDismiss,
                    modifier = Modifier.padding(start = 10.dp),
                ) {
                    PersonalTableViewEditorSaveButtonContent()
                }
            }
        }
    }
}

@Composable
private fun PersonalTableViewEditorIcon(colors: OptioThemeColors, tint: androidx.compose.ui.graphics.Color) {
    androidx.compose.material3.Icon(androidx.compose.material.icons.Icons.Filled.Close, contentDescription = null, tint = tint)
}

@Composable
private fun PersonalTableViewEditorSaveButtonContent() {
    Text(localizedUiText("Готово", "Дайын", "Done", "Tamam"))
}
