/*
 * Renders a language picker: a text button that shows the selected language's code, plus its name
 * unless compact. Pressing it opens a menu that lists every supported language as a radio row. The
 * incoming code string is matched to a language by a trimmed, case-insensitive comparison with
 * display codes, falling back to the current language when nothing matches. The expanded flag
 * lives only inside the composable. Picking a row closes the menu and reports that language's
 * display code, which the caller is expected to pass back as selectedCode.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kz.torvelia.core.i18n.OptioLanguage
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.theme.optioColors

/**
 * For a display code C, the compact label is "C ▾" and the full label is "C · Name ▾", where Name
 * is the language's display name.
 */
fun languageSelectorLabel(language: OptioLanguage, compact: Boolean): String {
    val code = OptioStrings.displayCode(language)
    return if (compact) {
        "$code ▾"
    } else {
        "$code · ${OptioStrings.displayName(language)} ▾"
    }
}

@Composable
fun LanguageDropdown(
    selectedCode: String,
    compact: Boolean = false,
    onLanguageChange: (String) -> Unit
) {
    val colors = optioColors()

    // remember keeps the menu state across recompositions; only dismissal or a row click sets it
    // back to false, and a new selectedCode does not close an open menu.
    var expanded by remember { mutableStateOf(false) }
    // Resolved on every recomposition, so a code that differs only in case or surrounding spaces
    // still matches, while an unmatched code shows the current language.
    val selectedLanguage = selectedCode.toSupportedOptioLanguage()

    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The 44dp minimum height keeps the button a usable touch target even when the compact
        // label is short.
        TextButton(
            onClick = { expanded = true },
            modifier = Modifier.heightIn(min = 44.dp)
        ) {
            Text(
                text = languageSelectorLabel(selectedLanguage, compact),
                color = colors.textPrimary,
                fontWeight = FontWeight.SemiBold
            )
        }

        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            containerColor = colors.card
        ) {
            Column(
                modifier = Modifier.widthIn(min = 220.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Rows follow the order of supportedLanguages, and each reports its display code,
                // the same form the resolver matches against, so feeding it back selects that row.
                OptioStrings.supportedLanguages.forEach { language ->
                    val code = OptioStrings.displayCode(language)
                    // Compared with the resolved language, so after a fallback the marked row is
                    // the one equal to the current language.
                    val selected = language == selectedLanguage

                    // The whole row is the click target, announced as a radio item through the
                    // RadioButton role; the menu is closed before the callback runs.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                color = if (selected) colors.accentSoft else colors.card,
                                shape = RoundedCornerShape(10.dp)
                            )
                            .selectable(
                                selected = selected,
                                role = Role.RadioButton,
                                onClick = {
                                    expanded = false
                                    onLanguageChange(code)
                                }
                            )
                            .heightIn(min = 48.dp)
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A null onClick leaves the radio button without its own click handling,
                        // so taps fall through to the row's selectable.
                        RadioButton(
                            selected = selected,
                            onClick = null
                        )

                        Text(
                            text = code,
                            color = colors.textPrimary,
                            fontWeight = FontWeight.Bold
                        )

                        // Weight 1 gives the name all remaining width, which pushes the check mark
                        // to the row's end.
                        Text(
                            text = OptioStrings.displayName(language),
                            modifier = Modifier.weight(1f),
                            color = colors.textSecondary
                        )

                        // The check mark repeats the selection in the accent color, next to the
                        // filled radio button.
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
        }
    }
}

// Falls back to the current language when the code is not supported.
private fun String.toSupportedOptioLanguage(): OptioLanguage =
    OptioStrings.supportedLanguages
        .firstOrNull { OptioStrings.displayCode(it).equals(trim(), ignoreCase = true) }
        ?: OptioStrings.currentLanguage
