/*
 * Builds two stateless Compose pieces for mobile screens: a search field with an optional
 * horizontally scrolling row of filter buttons, and a bordered status panel with an optional
 * action button. Both read the palette from optioColors on each composition and hold no state of
 * their own. The caller owns the query text and the selected filter id and learns of changes only
 * through callbacks, so nothing on screen changes until the caller passes the new values back in.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.theme.optioColors

@Composable
internal fun MobileSearchFilterBar(
    query: String,
    onQueryChange: (String) -> Unit,
    placeholder: String,
    filters: List<MobileFilterOption>,
    selectedFilterId: String?,
    onFilterSelected: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = optioColors()

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The field always shows query exactly as given, so onQueryChange must store the new text
        // and cause recomposition, or typing has no visible effect.
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp),
            placeholder = { Text(text = placeholder) },
            singleLine = true
        )

        // When filters is empty the row is left out entirely, so the column holds only the text
        // field and no 10 dp gap follows it.
        if (filters.isNotEmpty()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // A button is selected only when its id equals selectedFilterId, so a null
                // selection marks none and duplicate ids mark several. A click passes the id back
                // without toggling, so tapping the active filter fires the callback again.
                filters.forEach { option ->
                    val selected = option.id == selectedFilterId
                    OutlinedButton(
                        onClick = { onFilterSelected(option.id) },
                        modifier = Modifier.heightIn(min = 44.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            containerColor = if (selected) colors.accentSoft else colors.card
                        )
                    ) {
                        // With a count the label is the title, a space and the number, so title
                        // "Open" with count 3 reads "Open 3". A null count shows the title alone,
                        // and long labels are cut to one line with an ellipsis.
                        val baseLabel = option.count?.let { count ->
                            "${option.title} $count"
                        } ?: option.title
                        Text(
                            text = baseLabel,
                            color = if (selected) colors.accent else colors.textPrimary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        }
    }
}

@Composable
internal fun MobileStatePanel(
    title: String,
    message: String,
    modifier: Modifier = Modifier,
    tone: MobileStateTone = MobileStateTone.Info,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null
) {
    val colors = optioColors()
    // The when has no else branch, so each new MobileStateTone value needs its own case here.
    val accent = when (tone) {
        MobileStateTone.Info -> colors.accent
        MobileStateTone.Success -> colors.success
        MobileStateTone.Warning -> colors.warning
        MobileStateTone.Error -> colors.danger
    }

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = colors.card,
        border = BorderStroke(1.dp, accent.copy(alpha = 0.32f))
    ) {
        // The accent is laid over the card colour at 12% opacity in the dark theme and at 8% in
        // the light theme. The border uses the same accent at 32%, so each tone gets a faint tint
        // that matches its outline.
        Column(
            modifier = Modifier
                .background(accent.copy(alpha = if (colors.isDark) 0.12f else 0.08f))
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // A 10 dp surface with a 999 dp corner radius is clamped to a circle, which draws
                // a coloured dot beside the title.
                Surface(
                    modifier = Modifier.size(10.dp),
                    shape = RoundedCornerShape(999.dp),
                    color = accent
                ) {}

                Text(
                    text = title,
                    color = colors.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            Text(
                text = message,
                color = colors.textSecondary,
                fontSize = 13.sp,
                lineHeight = 18.sp
            )

            // The button appears only when both actionLabel and onAction are given; passing just
            // one of them shows no button.
            if (actionLabel != null && onAction != null) {
                Button(
                    onClick = onAction,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 44.dp),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Text(actionLabel)
                }
            }
        }
    }
}
