/*
 * Order filter chips for Compose: one toggles on a caller-given flag, the other moves to the next
 * option in a list on each click.
 */
package kz.torvelia.core.main_utils.orders.components

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun OrderOptionChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) }
    )
}

@Composable
internal fun OrderDropdownChip(
    label: String,
    options: List<String>,
    onSelect: (String) -> Unit
) {
    val selected = !label.endsWith("Все") && label != OrderPeriodFilter.ALL.title

    // Keyed on options, label and onSelect, so the click lambda is rebuilt only when one of them
    // changes.
    val onClick = remember(options, label, onSelect) {
        {
            // Moves on to the option after the current label
            if (options.isNotEmpty()) {
                val currentIndex = options.indexOf(label)
                // If the label is not in options, indexOf gives -1 and the first option is picked;
                // with three options and the label at index 2, (2+1)%3 wraps to 0.
                onSelect(options[(currentIndex + 1) % options.size])
            }
        }
    }

    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) }
    )
}

private data class OrderPeriodRange(
    val startDay: Int,
    val endDay: Int
)
