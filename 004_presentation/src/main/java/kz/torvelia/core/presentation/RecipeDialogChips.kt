package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun RecipeDialogOutputChips(
    flowRow: FlowRowScope,
    rawMaterials: List<ManufacturerItem>,
    materialDelegate: MutableState<ManufacturerItem?>,
) {
    // Only the first eight materials get chips; a shorter list shows all of them and an empty list
    // shows none, and products sharing a SKU are highlighted together.
    rawMaterials.take(8).forEach { product ->
        // A chip is selected when its SKU matches the currently chosen material
        val selected = materialDelegate.value?.sku == product.sku
        // Keying on the state and product reuses the same click lambda across recompositions until
        // either one changes.
        val onClick = remember(materialDelegate, product) {
            { materialDelegate.value = product }
        }
        // Clicking always assigns the product, so tapping a selected chip keeps it selected
        // instead of clearing the choice.
        FilterChip(
            selected = selected,
            onClick = onClick,
            label = { Text(product.sku) },
        )
    }
}
