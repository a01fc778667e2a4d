/*
 * Renders one row of saved order-filter presets: a localized caption, a save button and, for each
 * preset, a chip plus a delete button. Apart from the scroll position it keeps no state. Each
 * click goes back through a callback: saving gets nothing, applying gets the whole preset and
 * removing gets its id, so the caller owns the list and decides what each action does.
 */
package kz.torvelia.core.main_utils.orders.components

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.localizedUiText

// Saved order filters row: a scrollable row with a save button,
// one chip per saved preset, and a remove button for each preset.
@Composable
private fun SavedOrderFiltersRow(
    presets: List<SavedOrderFilterPreset>,
    hasActiveFilters: Boolean,
    onSave: () -> Unit,
    onApply: (SavedOrderFilterPreset) -> Unit,
    onRemove: (String) -> Unit
) {
    // Row never wraps, so with many presets the strip scrolls sideways; rememberScrollState keeps
    // the offset across recompositions.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = localizedUiText(
                ru = "Сохраненные фильтры",
                kk = "Сақталған сүзгілер",
                en = "Saved filters",
                tr = "Kaydedilen filtreler"
            ),
            color = Color(0xFF7B8BA3),
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1
        )
        // With no active filters the button is disabled and onSave is not called, so an empty
        // filter set cannot be saved from here.
        TextButton(onClick = onSave, enabled = hasActiveFilters) {
            Icon(Icons.Filled.Bookmark, contentDescription = null, modifier = Modifier.size(15.dp))
            Spacer(Modifier.width(4.dp))
            Text(localizedUiText(ru = "Сохранить", kk = "Сақтау", en = "Save", tr = "Kaydet"))
        }
        // Presets appear in list order, and an empty list leaves just the caption and save button.
        // Each preset adds two children, so the 8.dp spacing also separates a chip from its delete
        // button.
        presets.forEach { preset ->
            FilterChip(
                selected = false,
                onClick = { onApply(preset) },
                label = {
                    Text(
                        text = savedOrderFilterTitle(preset.title),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            )
            // Removal passes only the preset's id, so the caller must match presets by id.
            TextButton(onClick = { onRemove(preset.id) }) {
                Icon(Icons.Filled.Delete, contentDescription = null, modifier = Modifier.size(14.dp))
            }
        }
    }
}
