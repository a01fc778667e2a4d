/*
 * Builds a desktop search field whose dropdown sits in the same Box, so the menu is anchored to
 * the field. The caller owns the query text and the result list. This code only reports edits
 * through onValueChange and picks through onResultClick, and never filters results itself.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kz.torvelia.core.operations.OperationsBootstrapCacheState
import kz.torvelia.core.theme.optioColors

// Search field with a dropdown that opens once the trimmed query has at least two characters.
@Composable
private fun DesktopGlobalSearchBox(
    value: String,
    onValueChange: (String) -> Unit,
    results: List<DesktopGlobalSearchResult>,
    bootstrapState: OperationsBootstrapCacheState,
    onResultClick: (DesktopGlobalSearchResult) -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = optioColors()
    // The trimmed copy only decides whether the menu opens, while the field still shows the raw
    // value. For example, " a " trims to "a" (length 1) and stays closed, but "ab " opens.
    val query = value.trim()
    Box(modifier = modifier) {
        GradientOutlinedTextField(
            value,
            onValueChange,
            desktopTopBarText(DesktopTopBarText.SearchPlaceholder)
        )
        // Expansion is recomputed on every recomposition rather than stored. After a dismiss, the
        // menu stays closed only once the caller applies the empty string.
        DropdownMenu(
            expanded = query.length >= 2,
            // Dismissing the menu clears the query
            onDismissRequest = { onValueChange("") },
            containerColor = colors.card
        ) {
            // The summary is computed inside the menu content, so it is only derived while the
            // menu is expanded.
            val summary = bootstrapState.toGlobalSearchSummary()
            // A disabled item with a no-op click acts as a header row that cannot be selected.
            DropdownMenuItem(
                text = {
                    Text(
                        text = summary,
                        style = kz.torvelia.core.theme.OptioTypography.bodySmall,
                        color = colors.mutedForeground,
                        modifier = Modifier.widthIn(min = 220.dp)
                    )
                },
                onClick = {},
                enabled = false
            )
            HorizontalDivider(color = colors.border)
            // An empty result list shows a fixed, disabled hint instead of an empty menu.
            if (results.isEmpty()) {
                DropdownMenuItem(
                    text = {
                        Text(
                            text = "Поиск по текущей цепочке",
                            style = kz.torvelia.core.theme.OptioTypography.bodySmall,
                            color = colors.mutedForeground
                        )
                    },
                    onClick = {},
                    enabled = false
                )
            } else {
                // Clicking a result only forwards it; the menu neither closes nor clears the query
                // on its own.
                results.forEach { result ->
                    DropdownMenuItem(
                        text = {
                            Column(modifier = Modifier.widthIn(min = 220.dp, max = 320.dp)) {
                                Text(
                                    text = result.title,
                                    style = kz.torvelia.core.theme.OptioTypography.labelMedium,
                                    color = colors.foreground
                                )
                                Text(
                                    text = result.meta,
                                    style = kz.torvelia.core.theme.OptioTypography.bodySmall,
                                    color = colors.mutedForeground
                                )
                            }
                        },
                        onClick = { onResultClick(result) }
                    )
                }
            }
        }
    }
}
