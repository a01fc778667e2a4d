/*
 * Renders a dropdown whose anchor is either a read-only card or, when searchable, a text field,
 * with clear and arrow buttons overlaid at its right edge. Typing, clearing and the arrow button
 * open or toggle a local expanded flag, and the list shows in a non-focusable popup placed by
 * AnchoredDropdownPositionProvider. The popup lists the result of dropdownItems, which narrows the
 * items by the current text only when both searchable and filterLocally are true. Selecting a row
 * reports it through onSelect and closes the popup, leaving the caller to update value.
 */
package kz.torvelia.core.main_utils.orders

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import kz.torvelia.core.main_utils.GradientOutlinedTextField
import kz.torvelia.core.theme.optioColors

@Composable
fun FloatingDropdown(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    items: List<String>,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
    searchable: Boolean = true,
    filterLocally: Boolean = true,
) {
    val colors = optioColors()
    // Set to true by typing or clearing, toggled by the arrow button or the card, and set to false
    // by a selection or a popup dismiss request.
    var expanded by remember { mutableStateOf(false) }
    val positionProvider = remember { AnchoredDropdownPositionProvider() }
    // Recomputed only when one of the keys changes. With filterLocally false the full items list
    // is shown, so any narrowing must already be done by the caller before items are passed in.
    val filteredItems = remember(value, items, searchable, filterLocally) {
        dropdownItems(value, items, searchable && filterLocally)
    }

    Box(modifier = modifier) {
        // The card shows the placeholder while value is empty; its 48 dp end padding keeps the
        // text clear of the overlaid arrow button.
        if (!searchable) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { expanded = !expanded },
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(containerColor = colors.card),
                border = BorderStroke(1.dp, colors.border),
            ) {
                Text(
                    text = value.ifEmpty { placeholder },
                    modifier = Modifier
                        .heightIn(min = 40.dp)
                        .padding(start = 8.dp, end = 48.dp, top = 10.dp, bottom = 10.dp),
                    color = colors.textPrimary,
                    fontSize = 14.sp,
                )
            }
        } else {
            // The field stays 56 dp tall whether or not it holds any text.
            val fieldHeight = 56.dp
            GradientOutlinedTextField(
                value = value,
                onValueChange = { newValue ->
                    onValueChange(newValue)
                    expanded = true
                },
                placeholder = placeholder,
                modifier = Modifier.fillMaxWidth(),
                heightDp = fieldHeight,
            )
        }

        // Declared after the anchor inside the Box, so the buttons draw on top of it at its
        // vertical centre.
        Row(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (searchable && value.isNotEmpty()) {
                // Clearing goes through onValueChange and opens the list; with an empty value
                // dropdownItems returns every item.
                IconButton(onClick = { onValueChange(""); expanded = true }) {
                    Icon(Icons.Default.Close, contentDescription = "Очистить")
                }
            }

            IconButton(onClick = { expanded = !expanded }) {
                Icon(Icons.Default.KeyboardArrowDown, contentDescription = "Список")
            }
        }

        if (expanded) {
            // With focusable false the popup does not take focus from the anchor while it is open.
            Popup(
                popupPositionProvider = positionProvider,
                onDismissRequest = { expanded = false },
                properties = PopupProperties(focusable = false),
            ) {
                // Fixed at 300 dp wide and capped at 250 dp tall; longer lists scroll inside the
                // LazyColumn.
                Card(
                    modifier = Modifier
                        .width(300.dp)
                        .heightIn(max = 250.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = colors.card),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
                    border = BorderStroke(1.dp, colors.border),
                ) {
                    LazyColumn {
                        items(filteredItems) { item ->
                            Text(
                                text = item,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        // Only onSelect is called here, not onValueChange, so the
                                        // shown text changes only if the caller updates value.
                                        onSelect(item)
                                        expanded = false
                                    }
                                    .padding(horizontal = 12.dp, vertical = 10.dp),
                                color = colors.textPrimary,
                                fontSize = 14.sp,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Returns the items whose text contains value, ignoring case, when searchable is true and value is
 * non-empty; otherwise it returns the list unchanged.
 */
fun dropdownItems(
    value: String,
    items: List<String>,
    searchable: Boolean,
): List<String> {
    if (!searchable || value.isEmpty()) return items
    // For example, value "an" with items ["Astana", "Almaty"] keeps only "Astana", and value "AN"
    // gives the same result.
    return items.filter { it.contains(value, ignoreCase = true) }
}
