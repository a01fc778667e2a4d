/*
 * Renders one lazy-list item of the procurement workspace: a barcode search field, a pill for the
 * scanned package, an expiry filter and, when allowed, a packaging button. All state arrives as
 * MutableState from the caller, so the handlers and the filter write straight into state shared
 * with the rest of the screen.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.inventory.models.InventoryBarcodeSearch
import kz.torvelia.core.operations.OperationProductDto
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.ProductPackagingDto

@Composable
internal fun LazyItemScope.ProcurementWorkspaceItemContent(
    scope: CoroutineScope,
    api: OptioOperationsApi,
    barcode: MutableState<String>,
    barcodeProduct: MutableState<String>,
    scannedPackage: MutableState<ProductPackagingDto?>,
    products: MutableState<List<OperationProductDto>>,
    canPackage: Boolean,
    filter: MutableState<String>,
    editor: MutableState<String>,
) {
    val barcodeValue = barcode.value
    // Built once with no keys, so it keeps the state holders passed at first composition.
    val onBarcodeChange = remember {
        ChangeSearchHandler(barcode, barcodeProduct, scannedPackage)
    }
    // Keyed on scope and api so the scan handler is rebuilt rather than keep an old coroutine
    // scope or client.
    val onBarcodeScan = remember(scope, api) {
        ResolveBarcodeHandler(scope, api, barcode, scannedPackage, products, barcodeProduct)
    }
    InventoryBarcodeSearch(barcodeValue, onBarcodeChange, onBarcodeScan)
    // Shown only while a package is set; a label "Box" with baseFactor 12 reads "Box × 12".
    scannedPackage.value?.let { item ->
        DistributionStatusPill("${item.label} × ${item.baseFactor}")
    }
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the expiry choice the row width the optional button leaves.
        Box(modifier = Modifier.weight(1f)) {
            // The empty key means no expiry filter; the other keys are lot statuses labelled
            // through lotStatus.
            ProcurementChoice(
                localizedUiText("Срок годности", "Жарамдылық мерзімі", "Expiry", "Son kullanma tarihi"),
                filter.value,
                listOf(
                    "" to localizedUiText("Все партии", "Барлық партиялар", "All lots", "Tüm partiler"),
                    "EXPIRING" to lotStatus("EXPIRING"),
                    "EXPIRED" to lotStatus("EXPIRED"),
                    "UNKNOWN" to lotStatus("UNKNOWN"),
                ),
                { filter.value = it }
            )
        }
        // The button needs both packaging permission and at least one loaded product.
        if (canPackage && products.value.isNotEmpty()) {
            // Sets the shared editor state to "packaging".
            TextButton(onClick = { editor.value = "packaging" }) {
                Text("+ шт./ящик/кор")
            }
        }
    }
}
