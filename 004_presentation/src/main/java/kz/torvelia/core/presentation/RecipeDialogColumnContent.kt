/*
 * Renders the body of a new-recipe dialog: a name field, wrapping chip rows for picking one
 * finished product and one raw material, a quantity field for each, and Cancel and Save buttons.
 * All form input lives in the MutableState holders the caller passes in, so the class keeps no
 * state of its own. Every edit writes straight into those holders, and Compose recomposes from
 * them. Save assembles a single-line ProductionRecipe from the current values and passes it to
 * onSave, while Cancel only calls onDismiss.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.theme.OptioThemeColors

/**
 * The caller owns every MutableState here, so it has to keep the same holders across
 * recompositions; fresh holders on each pass would wipe typed text and chip choices.
 */
internal class RecipeDialogColumnContent(
    private val colors: OptioThemeColors,
    private val name: MutableState<String>,
    private val finishedProducts: List<ManufacturerItem>,
    private val output: MutableState<ManufacturerItem?>,
    private val outputQty: MutableState<String>,
    private val rawMaterials: List<ManufacturerItem>,
    private val material: MutableState<ManufacturerItem?>,
    private val materialQty: MutableState<String>,
    private val onDismiss: () -> Unit,
    private val onSave: (ProductionRecipe) -> Unit,
) {
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(
            modifier = Modifier
                .padding(18.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                text = manufacturerText(ManufacturerText.NewRecipe),
                color = colors.textPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            OutlinedTextField(
                value = name.value,
                onValueChange = { name.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(manufacturerText(ManufacturerText.RecipeName)) },
                singleLine = true,
            )
            Text(
                text = manufacturerText(ManufacturerText.FinishedProductsTitle),
                color = colors.textSecondary,
                fontSize = 12.sp,
            )
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A chip shows as selected when its item equals output.value. Tapping a chip only
                // assigns, never clears, so once a product is picked it can be swapped for another
                // but not deselected.
                finishedProducts.forEach { item ->
                    FilterChip(
                        selected = output.value == item,
                        onClick = { output.value = item },
                        label = { Text(item.name) },
                    )
                }
            }
            OutlinedTextField(
                value = outputQty.value,
                // Keep only digits and decimal separators
                onValueChange = { text -> outputQty.value = text.filter { it.isDigit() || it == '.' || it == ',' } },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(manufacturerText(ManufacturerText.OutputQuantity)) },
                singleLine = true,
            )
            Text(
                text = manufacturerText(ManufacturerText.FirstRawMaterial),
                color = colors.textSecondary,
                fontSize = 12.sp,
            )
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Only one raw material can be held at a time, which is why the saved recipe
                // always carries exactly one RecipeLine.
                rawMaterials.forEach { item ->
                    FilterChip(
                        selected = material.value == item,
                        onClick = { material.value = item },
                        label = { Text(item.name) },
                    )
                }
            }
            OutlinedTextField(
                value = materialQty.value,
                // Keep only digits and decimal separators
                onValueChange = { text -> materialQty.value = text.filter { it.isDigit() || it == '.' || it == ',' } },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(manufacturerText(ManufacturerText.RawMaterialUsage)) },
                singleLine = true,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Cancel leaves the state holders untouched, so any reset is up to the caller.
                TextButton(onClick = onDismiss) {
                    Text(manufacturerText(ManufacturerText.Cancel))
                }
                Button(
                    onClick = save@{
                        // The lambda reads state at click time, and these early returns skip
                        // saving when either choice is null, matching the enabled condition below.
                        val out = output.value ?: return@save
                        val raw = material.value ?: return@save
                        // For a blank or whitespace-only name, a localized default is used
                        // instead, built with the chosen product's name under the key "product".
                        val recipeName = name.value.ifBlank {
                            manufacturerText(ManufacturerText.DefaultRecipeName, "product" to out.name)
                        }
                        // The id comes from recipeName's hashCode, so equal names always give equal
                        // ids. For example, "abc" hashes to 96354 and becomes "recipe-96354".
                        val id = "recipe-" + recipeName.hashCode()
                        // The arguments are positional, so their order must match
                        // ProductionRecipe's constructor: id, name, output sku, name, quantity,
                        // unit, the lines list, then the output id.
                        onSave(
                            ProductionRecipe(
                                id,
                                recipeName,
                                out.sku,
                                out.name,
                                outputQty.value.replace(",", ".").toDoubleOrNull() ?: 1.0,
                                out.unit,
                                listOf(
                                    RecipeLine(
                                        raw.sku,
                                        raw.name,
                                        materialQty.value.replace(",", ".").toDoubleOrNull() ?: 1.0,
                                        raw.unit,
                                        raw.id,
                                    ),
                                ),
                                out.id,
                            ),
                        )
                    },
                    enabled = output.value != null && material.value != null,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = colors.accent),
                ) {
                    Text(manufacturerText(ManufacturerText.Save))
                }
            }
        }
    }
}
