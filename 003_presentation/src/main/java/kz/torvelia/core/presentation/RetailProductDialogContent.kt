/*
 * Renders a scrollable form for creating or editing a retail product, where every field reads and
 * writes a MutableState owned by the caller, so the values survive recomposition and can be seeded
 * from an existing product. Keystrokes go straight into those states, with the stock and VAT
 * fields first passing through decimalInput. Nothing is parsed into numbers until Save is pressed,
 * which builds a fresh RetailProduct from the current text. A null product means creation mode:
 * the title changes and archiving is hidden. Archiving takes two steps, with confirmArchiveState
 * swapping the button row for a warning panel whose confirm button calls onArchive.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kz.torvelia.core.i18n.OptioLanguage

/**
 * Declared on ColumnScope, so it can only be called from inside a column scope. The dialog's shell
 * supplies the column, and this function supplies the content. All field values live in the passed
 * states, so the caller decides their initial values and when to reset them. Save and archive only
 * report the product through onSave or onArchive, and closing the dialog is left to the caller.
 */
@Composable
internal fun ColumnScope.RetailProductDialogContent(
    product: RetailProduct?,
    language: OptioLanguage,
    nameState: MutableState<String>,
    vatIncludedState: MutableState<Boolean>,
    serialTrackingState: MutableState<Boolean>,
    skuState: MutableState<String>,
    barcodeState: MutableState<String>,
    brandState: MutableState<String>,
    categoryState: MutableState<String>,
    unitState: MutableState<String>,
    packageNameState: MutableState<String>,
    quantityScaleState: MutableState<Int>,
    storageZoneState: MutableState<String>,
    storageCellState: MutableState<String>,
    minStockState: MutableState<String>,
    decimalInput: (String) -> String,
    maxStockState: MutableState<String>,
    purchaseState: MutableState<String>,
    priceState: MutableState<String>,
    taxCategoryState: MutableState<String>,
    vatRateState: MutableState<String>,
    confirmArchiveState: MutableState<Boolean>,
    onArchive: (RetailProduct) -> Unit,
    onDismiss: () -> Unit,
    onSave: (RetailProduct) -> Unit,
) {
    // verticalScroll comes before padding in the chain, so the 18.dp inset sits inside the
    // scrolled content and moves with it. A long form stays reachable on short screens.
    Column(
        modifier = Modifier.fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The same null check on product drives the title, the archive controls and which fields
        // are copied over on save.
        androidx.compose.material3.Text(
            text = retailUiText(
                if (product == null) RetailUiText.NewProduct else RetailUiText.EditProduct,
                language
            ),
            color = retailTextPrimary(),
            fontSize = 20.sp,
            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
        )
        // A blank name keeps the Save button disabled, through the enabled condition at the bottom
        // of the form.
        OutlinedTextField(
            value = nameState.value,
            onValueChange = { nameState.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { androidx.compose.material3.Text(nameFieldLabel(language)) },
            singleLine = true
        )
        // Each ResponsiveFieldPair call receives two composable slots, the first and second field
        // of a pair, in that order.
        ResponsiveFieldPair(
            {
                // The SKU label is a fixed literal, not localized. A blank SKU is not rejected and
                // is replaced with a derived code when saving.
                OutlinedTextField(
                    value = skuState.value,
                    onValueChange = { skuState.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    label = { androidx.compose.material3.Text("SKU") }
                )
            },
            {
                // The barcode is saved exactly as typed, with no default and no format check.
                OutlinedTextField(
                    value = barcodeState.value,
                    onValueChange = { barcodeState.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { androidx.compose.material3.Text(barcodeFieldLabel(language)) },
                    singleLine = true
                )
            }
        )
        ResponsiveFieldPair(
            {
                OutlinedTextField(
                    value = brandState.value,
                    onValueChange = { brandState.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { androidx.compose.material3.Text(brandFieldLabel(language)) },
                    singleLine = true
                )
            },
            {
                // A blank category is replaced by a fixed default category when saving.
                OutlinedTextField(
                    value = categoryState.value,
                    onValueChange = { categoryState.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { androidx.compose.material3.Text(categoryFieldLabel(language)) },
                    singleLine = true
                )
            }
        )
        ResponsiveFieldPair(
            {
                // A blank unit is replaced by a fixed default unit label when saving.
                OutlinedTextField(
                    value = unitState.value,
                    onValueChange = { unitState.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { androidx.compose.material3.Text(unitFieldLabel(language)) },
                    singleLine = true
                )
            },
            {
                OutlinedTextField(
                    value = packageNameState.value,
                    onValueChange = { packageNameState.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { androidx.compose.material3.Text(packageFieldLabel(language)) },
                    singleLine = true
                )
            }
        )
        // Picks the quantity precision stored as quantityScale. The chip selected here is saved
        // as-is.
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            androidx.compose.material3.Text(
                text = retailUiText(RetailUiText.QuantityPrecision, language),
                color = retailTextSecondary(),
                fontSize = 12.sp
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Emits four chips, for scales 0, 1, 2 and 3. Each onClick lambda captures the
                // copy currentScale rather than the var scale. After the loop, scale has been
                // incremented to 4, so lambdas reading scale at click time would all store 4. The
                // selected check can read scale directly because it is evaluated during
                // composition, while the loop value is still current.
                var scale = 0
                while (scale <= 3) {
                    val currentScale = scale
                    FilterChip(
                        selected = quantityScaleState.value == scale,
                        onClick = { quantityScaleState.value = currentScale },
                        label = { androidx.compose.material3.Text(quantityScaleChipLabel(currentScale, language)) }
                    )
                    scale = scale + 1
                }
            }
            // A muted hint explaining the precision choice, shown under the chip row.
            androidx.compose.material3.Text(
                text = retailUiText(RetailUiText.QuantityPrecisionProductHint, language),
                color = retailTextMuted(),
                fontSize = 11.sp
            )
        }
        ResponsiveFieldPair(
            {
                OutlinedTextField(
                    value = storageZoneState.value,
                    onValueChange = { storageZoneState.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { androidx.compose.material3.Text(storageZoneFieldLabel(language)) },
                    singleLine = true
                )
            },
            {
                OutlinedTextField(
                    value = storageCellState.value,
                    onValueChange = { storageCellState.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { androidx.compose.material3.Text(storageCellFieldLabel(language)) },
                    singleLine = true
                )
            }
        )
        ResponsiveFieldPair(
            {
                // Min and max stock are filtered by decimalInput on every keystroke. On save, a
                // comma becomes a dot, so "2,5" parses as 2.5. A negative value is raised to 0.0,
                // and unparsable or empty text also becomes 0.0. The min and max values are not
                // checked against each other.
                OutlinedTextField(
                    value = minStockState.value,
                    onValueChange = { minStockState.value = decimalInput(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { androidx.compose.material3.Text(minStockFieldLabel(language)) },
                    singleLine = true
                )
            },
            {
                OutlinedTextField(
                    value = maxStockState.value,
                    onValueChange = { maxStockState.value = decimalInput(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { androidx.compose.material3.Text(maxStockFieldLabel(language)) },
                    singleLine = true
                )
            }
        )
        ResponsiveFieldPair(
            {
                // Purchase cost is stored unfiltered and parsed on save with toLongOrNull. Only
                // whole-number text yields a value: "120" saves as 120, while empty text or
                // anything with a separator, such as "12.5", saves as 0.
                OutlinedTextField(
                    value = purchaseState.value,
                    onValueChange = { purchaseState.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { androidx.compose.material3.Text(purchaseFieldLabel(language)) },
                    singleLine = true
                )
            },
            {
                // Price is parsed the same whole-number way. It must parse to a value above zero
                // for Save to be enabled, so "0", "" and "9.99" all leave the button disabled.
                OutlinedTextField(
                    value = priceState.value,
                    onValueChange = { priceState.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { androidx.compose.material3.Text(priceFieldLabel(language)) },
                    singleLine = true
                )
            }
        )
        ResponsiveFieldPair(
            {
                OutlinedTextField(
                    value = taxCategoryState.value,
                    onValueChange = { taxCategoryState.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { androidx.compose.material3.Text(taxCategoryFieldLabel(language)) },
                    singleLine = true
                )
            },
            {
                // The VAT rate goes through decimalInput, then on save has commas turned into dots
                // and is clamped to the range 0 to 100. For example, "120" saves as 100.0. Unlike
                // the stock fields, unparsable or empty text saves as null, not 0.0.
                OutlinedTextField(
                    value = vatRateState.value,
                    onValueChange = { vatRateState.value = decimalInput(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { androidx.compose.material3.Text(vatRateFieldLabel(language)) },
                    singleLine = true
                )
            }
        )
        // Both chips invert their flag on each click, so they act as plain on/off toggles saved as
        // vatIncluded and serialTrackingEnabled.
        FilterChip(
            selected = vatIncludedState.value,
            onClick = { vatIncludedState.value = !vatIncludedState.value },
            label = { androidx.compose.material3.Text(vatIncludedChipLabel(language)) }
        )
        FilterChip(
            selected = serialTrackingState.value,
            onClick = { serialTrackingState.value = !serialTrackingState.value },
            label = { androidx.compose.material3.Text(serialTrackingChipLabel(language)) }
        )
        // The warning panel appears only while confirmation is pending and a product is being
        // edited. The product != null check also smart-casts product, so onArchive receives a
        // non-null value. In all other cases the normal button row is shown instead.
        if (confirmArchiveState.value && product != null) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                color = retailDanger().copy(alpha = 0.09f),
                border = androidx.compose.foundation.BorderStroke(1.dp, retailDanger().copy(alpha = 0.45f))
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    androidx.compose.material3.Text(
                        text = archiveWarningTitle(language),
                        color = retailTextPrimary(),
                        fontSize = 13.sp,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold
                    )
                    androidx.compose.material3.Text(
                        text = archiveWarningMessage(language, product),
                        color = retailTextSecondary(),
                        fontSize = 12.sp
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Cancelling only clears the flag, which brings back the normal button
                        // row. Field edits made so far stay in their states.
                        TextButton(onClick = { confirmArchiveState.value = false }) {
                            androidx.compose.material3.Text(dismissButtonLabel(language))
                        }
                        // The flag is cleared before onArchive runs, so if the caller keeps the
                        // dialog open, the form returns to its button row and does not keep
                        // showing the warning.
                        TextButton(
                            onClick = {
                                confirmArchiveState.value = false
                                onArchive(product)
                            },
                            colors = androidx.compose.material3.ButtonDefaults.textButtonColors(
                                contentColor = retailDanger()
                            )
                        ) {
                            androidx.compose.material3.Text(archiveConfirmButtonLabel(language))
                        }
                    }
                }
            }
        } else Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The archive button exists only for an existing product. Clicking it does not archive
            // anything; it only raises the confirmation flag.
            if (product != null) TextButton(onClick = { confirmArchiveState.value = true }) {
                androidx.compose.material3.Text(archiveButtonLabel(language))
            }
            TextButton(onClick = onDismiss) { androidx.compose.material3.Text(dismissButtonLabel(language)) }
            // Price is parsed again inside onClick rather than reused from the enabled check, and
            // both parse the same text the same way. The derived SKU uses the last four characters
            // of the name's hashCode as text. A hash of -123456789 gives "RT-6789", and a hash of
            // 42 gives "RT-42". id, warehouse, branch, stockMilli and reservedMilli are copied
            // from the edited product, so editing never changes stock or location. For a new
            // product, id and warehouseId are null, the names are empty and both stock counts
            // start at 0. decimalInput only filters while typing, so the save step does its own
            // normalization.
            Button(
                onClick = {
                    val price = priceState.value.toLongOrNull() ?: 0L
                    onSave(
                        RetailProduct(
                            // Without an entered SKU, a short code is derived from the name's hash
                            sku = skuState.value.ifBlank { "RT-${nameState.value.hashCode().toString().takeLast(4)}" },
                            name = nameState.value.ifBlank { "Новый товар" },
                            category = categoryState.value.ifBlank { "Розница" },
                            stockMilli = product?.stockMilli ?: 0L,
                            reservedMilli = product?.reservedMilli ?: 0L,
                            priceTenge = price,
                            purchaseTenge = purchaseState.value.toLongOrNull() ?: 0L,
                            id = product?.id,
                            warehouseId = product?.warehouseId,
                            warehouseName = product?.warehouseName ?: "",
                            branchId = product?.branchId ?: "",
                            branchName = product?.branchName ?: "",
                            barcode = barcodeState.value,
                            unit = unitState.value.ifBlank { "шт" },
                            quantityScale = quantityScaleState.value,
                            brand = brandState.value,
                            packageName = packageNameState.value,
                            storageZone = storageZoneState.value,
                            storageCell = storageCellState.value,
                            minStock = minStockState.value.replace(",", ".").toDoubleOrNull()?.coerceAtLeast(
                                0.0
                            ) ?: 0.0,
                            maxStock = maxStockState.value.replace(",", ".").toDoubleOrNull()?.coerceAtLeast(
                                0.0
                            ) ?: 0.0,
                            taxCategory = taxCategoryState.value,
                            vatRatePercent = vatRateState.value.replace(",", ".").toDoubleOrNull()?.coerceIn(
                                0.0, 100.0
                            ),
                            vatIncluded = vatIncludedState.value,
                            serialTrackingEnabled = serialTrackingState.value
                        )
                    )
                },
                enabled = nameState.value.isNotBlank() && (priceState.value.toLongOrNull() ?: 0L) > 0L,
                shape = RoundedCornerShape(8.dp),
                colors = retailPrimaryButtonColors()
            ) { androidx.compose.material3.Text(saveButtonLabel(language)) }
        }
    }
}

private fun productLabel(language: OptioLanguage, ru: String, kk: String, en: String, tr: String): String = when (language) {
    OptioLanguage.Ru -> ru
    OptioLanguage.Kk -> kk
    OptioLanguage.En -> en
    OptioLanguage.Tr -> tr
}

private fun nameFieldLabel(language: OptioLanguage) = productLabel(language, "Название", "Атауы", "Name", "Ad")
private fun barcodeFieldLabel(language: OptioLanguage) = productLabel(language, "Штрихкод", "Штрихкод", "Barcode", "Barkod")
private fun brandFieldLabel(language: OptioLanguage) = productLabel(language, "Бренд", "Бренд", "Brand", "Marka")
private fun categoryFieldLabel(language: OptioLanguage) = productLabel(language, "Категория", "Санат", "Category", "Kategori")
private fun unitFieldLabel(language: OptioLanguage) = productLabel(language, "Единица", "Өлшем бірлігі", "Unit", "Birim")
private fun packageFieldLabel(language: OptioLanguage) = productLabel(language, "Упаковка", "Қаптама", "Package", "Ambalaj")
private fun storageZoneFieldLabel(language: OptioLanguage) = productLabel(language, "Зона хранения", "Сақтау аймағы", "Storage zone", "Depolama bölgesi")
private fun storageCellFieldLabel(language: OptioLanguage) = productLabel(language, "Ячейка", "Ұяшық", "Storage cell", "Raf gözü")
private fun minStockFieldLabel(language: OptioLanguage) = productLabel(language, "Мин. остаток", "Ең аз қалдық", "Min. stock", "Min. stok")
private fun maxStockFieldLabel(language: OptioLanguage) = productLabel(language, "Макс. остаток", "Ең көп қалдық", "Max. stock", "Maks. stok")
private fun purchaseFieldLabel(language: OptioLanguage) = productLabel(language, "Закупочная цена", "Сатып алу бағасы", "Purchase price", "Alış fiyatı")
private fun priceFieldLabel(language: OptioLanguage) = productLabel(language, "Цена продажи", "Сату бағасы", "Sale price", "Satış fiyatı")
private fun taxCategoryFieldLabel(language: OptioLanguage) = productLabel(language, "Налоговая категория", "Салық санаты", "Tax category", "Vergi kategorisi")
private fun vatRateFieldLabel(language: OptioLanguage) = productLabel(language, "Ставка НДС, %", "ҚҚС мөлшерлемесі, %", "VAT rate, %", "KDV oranı, %")
private fun vatIncludedChipLabel(language: OptioLanguage) = productLabel(language, "НДС в цене", "ҚҚС бағада", "VAT included", "KDV dahil")
private fun serialTrackingChipLabel(language: OptioLanguage) = productLabel(language, "Учёт серийных номеров", "Сериялық нөмірлерді есепке алу", "Serial number tracking", "Seri numarası takibi")

// Scale 0 is whole units; 1 to 3 allow that many decimal places.
private fun quantityScaleChipLabel(scale: Int, language: OptioLanguage) =
    if (scale == 0) productLabel(language, "Целые", "Бүтін", "Whole", "Tam") else "0,${"0".repeat(scale - 1)}1"

private fun archiveWarningTitle(language: OptioLanguage) = productLabel(language, "Отправить товар в архив?", "Тауарды мұрағатқа жіберу керек пе?", "Archive this product?", "Ürün arşivlensin mi?")
private fun archiveWarningMessage(language: OptioLanguage, product: RetailProduct) = productLabel(
    language,
    "«${product.name}» пропадёт из продажи и каталога; история документов сохранится.",
    "«${product.name}» сатылымнан және каталогтан жойылады; құжаттар тарихы сақталады.",
    "“${product.name}” leaves sale and the catalogue; its document history is kept.",
    "“${product.name}” satıştan ve katalogdan kalkar; belge geçmişi korunur."
)
private fun archiveConfirmButtonLabel(language: OptioLanguage) = productLabel(language, "В архив", "Мұрағатқа", "Archive", "Arşivle")
private fun archiveButtonLabel(language: OptioLanguage) = productLabel(language, "Архивировать", "Мұрағаттау", "Archive product", "Ürünü arşivle")
private fun dismissButtonLabel(language: OptioLanguage) = retailUiText(RetailUiText.Cancel, language)
private fun saveButtonLabel(language: OptioLanguage) = retailUiText(RetailUiText.Save, language)
