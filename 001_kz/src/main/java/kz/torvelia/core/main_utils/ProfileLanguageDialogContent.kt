/*
 * Renders the body of a language picker: a header row with a title, the current language's display
 * name and a round close button, then one selectable card per supported language. The class is a
 * composable function object, so an instance can be passed wherever a `@Composable () -> Unit`
 * content lambda is expected. Selection state lives outside it: the card whose display code equals
 * `selected` is highlighted, and tapping a card only reports that code through `onSelected`,
 * leaving the caller to change `selected` and recompose.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.OptioLanguage
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.theme.OptioThemeColors
import kz.torvelia.core.theme.optioColors

/**
 * `selected` is compared with `OptioStrings.displayCode(language)`, so it must be in that code
 * form; if it matches no code, no card is highlighted.
 */
private class ProfileLanguageDialogContent(
    private val onDismiss: () -> Unit,
    private val colors: OptioThemeColors,
    private val selected: String,
    private val onSelected: (String) -> Unit,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1f gives the text column all width left after the fixed 44 dp button,
                // pinning the button to the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = profileText(ProfileText.LanguageTitle),
                        color = colors.textPrimary,
                        fontSize = 19.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // The subtitle reads `OptioStrings.currentLanguage`, not `selected`, so it can
                    // differ from the highlighted card.
                    Text(
                        text = OptioStrings.displayName(OptioStrings.currentLanguage),
                        color = colors.textSecondary,
                        fontSize = 13.sp,
                    )
                }
                // The clickable modifier makes the whole 44 dp circle the dismiss target.
                Surface(
                    modifier = Modifier
                        .size(44.dp)
                        .clickable { onDismiss() },
                    shape = CircleShape,
                    color = colors.cardStrong,
                ) {
                    ProfileLanguageDialogIcon(colors)
                }
            }
            OptioStrings.supportedLanguages.forEach { language ->
                val code = OptioStrings.displayCode(language)
                // If two languages share a display code, both cards highlight and report the same
                // code.
                val isSelected = selected == code
                // Role.RadioButton lets accessibility services announce each card as a radio
                // option with its checked state; the selected card gets an accent fill and a 2 dp
                // accent border instead of a transparent body and a 1 dp neutral border.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 52.dp)
                        .selectable(
                            selected = isSelected,
                            onClick = { onSelected(code) },
                            role = Role.RadioButton,
                        ),
                    shape = RoundedCornerShape(14.dp),
                    color = if (isSelected) colors.accentSoft else Color.Transparent,
                    border = BorderStroke(
                        width = if (isSelected) 2.dp else 1.dp,
                        color = if (isSelected) colors.accent else colors.border,
                    ),
                ) {
                    ProfileLanguageOptionContent(isSelected, colors, language, code)
                }
            }
        }
    }
}

/**
 * The language picker as a dialog: the body above on a panel surface. A chosen code is reported
 * and the dialog closes.
 */
@Composable
internal fun ProfileLanguageDialog(
    selected: String,
    onSelected: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = optioColors()
    AdaptiveFormContainer(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier.widthIn(max = 460.dp).fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = colors.panel,
            border = BorderStroke(1.dp, colors.border),
        ) {
            ProfileLanguageDialogContent(onDismiss, colors, selected) { code ->
                onSelected(code)
                onDismiss()
            }()
        }
    }
}

/** The close mark inside the round header button. */
@Composable
private fun ProfileLanguageDialogIcon(colors: OptioThemeColors) {
    Box(contentAlignment = Alignment.Center) {
        Text("✕", color = colors.textSecondary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}

/** One language card: its code, its own name and a check mark when selected. */
@Composable
private fun ProfileLanguageOptionContent(
    isSelected: Boolean,
    colors: OptioThemeColors,
    language: OptioLanguage,
    code: String,
) {
    Row(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(code, color = if (isSelected) colors.accent else colors.textPrimary, fontWeight = FontWeight.Bold)
        Text(OptioStrings.displayName(language), modifier = Modifier.weight(1f), color = colors.textPrimary)
        if (isSelected) Text("✓", color = colors.accent, fontWeight = FontWeight.Bold)
    }
}
