/*
 * Shows a modal list of the supported languages, with one selectable row per language built from
 * OptioStrings. The caller's selection is upper-cased once and compared with each row's display
 * code to decide which row is highlighted. Tapping a row passes that row's code to the caller and
 * then closes the dialog. The title text follows OptioStrings.currentLanguage.
 */
package kz.torvelia.core.utils.language

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.Locale
import kz.torvelia.core.i18n.OptioLanguage
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.main_utils.AdaptiveFormAlert
import kz.torvelia.core.theme.optioColors

/**
 * Modal language picker built on [AdaptiveFormAlert].
 *
 * Tapping a row reports its language code through [onLanguageSelected]
 * and then dismisses the dialog.
 */
@Composable
fun LanguageDialog(
    onDismiss: () -> Unit,
    selectedLanguage: String = OptioStrings.displayCode(),
    onLanguageSelected: (String) -> Unit
) {
    // Theme colors are read once and shared by every row, the title area and the cancel button.
    val colors = optioColors()
    // Display codes are upper-case, so compare against the upper-cased selection.
    val selectedCode = selectedLanguage.uppercase(Locale.ROOT)

    // The confirm slot is used as a plain cancel and the dismiss slot is left empty, so the dialog
    // shows only one button.
    AdaptiveFormAlert(
        onDismissRequest = onDismiss,
        title = { Text(text = languageDialogTitle()) },
        text = {
            Column {
                // Rows appear in the order of supportedLanguages, and the list is not filtered or
                // sorted here.
                OptioStrings.supportedLanguages.forEach { language ->
                    val code = OptioStrings.displayCode(language)
                    // A row counts as selected only on an exact match with the upper-cased
                    // selection. If no code matches, no row is tinted or checked.
                    val selected = code == selectedCode
                    // The whole row is the click and accessibility target. The code is reported
                    // before onDismiss runs, so the caller has the choice before the dialog
                    // closes.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                color = if (selected) colors.accentSoft else colors.panel,
                                shape = RoundedCornerShape(10.dp)
                            )
                            .selectable(
                                selected = selected,
                                onClick = {
                                    onLanguageSelected(code)
                                    onDismiss()
                                },
                                role = Role.RadioButton
                            )
                            .heightIn(min = 48.dp)
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // With onClick set to null, the radio button only shows state, and taps
                        // fall through to the row's selectable handler.
                        RadioButton(selected = selected, onClick = null)
                        Text(
                            text = code,
                            color = colors.textPrimary,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(start = 6.dp)
                        )
                        // The weight makes the name fill the free width, which pushes the check
                        // mark to the row's end.
                        Text(
                            text = OptioStrings.displayName(language),
                            color = colors.textSecondary,
                            modifier = Modifier
                                .weight(1f)
                                .padding(start = 12.dp)
                        )
                        if (selected) {
                            Text(
                                text = "✓",
                                color = colors.accent,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) {
                // Cancel only calls onDismiss and reports no language.
                Text(
                    text = "Cancel",
                    color = colors.textSecondary,
                    fontWeight = FontWeight.Bold,
                )
            }
        },
        dismissButton = {},
    )
}

/**
 * Dialog title in the current [OptioStrings.currentLanguage].
 */
private fun languageDialogTitle(): String = when (OptioStrings.currentLanguage) {
    // The when covers every OptioLanguage case without an else, so adding a language fails to
    // compile until a title is given here.
    OptioLanguage.Ru -> "Выберите язык"
    OptioLanguage.En -> "Choose language"
    OptioLanguage.Kk -> "Тілді таңдаңыз"
    OptioLanguage.Tr -> "Dil secin"
}
