/*
 * Renders the edit form for one inventory product inside a dialog column and turns its inputs into
 * a save request. Every field value, the error text, the saving flag and the status-confirmation
 * flag live in MutableState objects owned by the caller. The form only reads and writes them, and
 * keeps no state of its own beyond scroll position. Both the Save button and the status toggle go
 * through submit, which parses the price strings and hands the core fields to
 * submitEditedInventoryProduct. It then adds brand, category, package, unit and prices to the
 * request that comes back before calling the caller's onSave. Errors come back through the string
 * callback into errorState, which is shown above the action row.
 */
package kz.torvelia.core.main_utils.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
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
import kz.torvelia.core.main_utils.WorkspaceDialogAppearanceAction
import kz.torvelia.core.operations.OperationProductDto
import kz.torvelia.core.operations.OperationUpsertProductRequest
import kz.torvelia.core.theme.OptioThemeColors

/**
 * Edits to name, SKU and barcode clear errorState, while edits to brand, category, package, unit
 * and the prices leave a shown error in place. savingState disables the status, Cancel and Save
 * buttons alike, so the caller controls how long the form stays locked by how long it keeps that
 * flag true.
 */
@Composable
internal fun ColumnScope.EditInventoryProductDialogContent(
    product: OperationProductDto,
    nameState: MutableState<String>,
    skuState: MutableState<String>,
    barcodeState: MutableState<String>,
    brandState: MutableState<String>,
    categoryState: MutableState<String>,
    packageNameState: MutableState<String>,
    unitState: MutableState<String>,
    purchasePriceState: MutableState<String>,
    salePriceState: MutableState<String>,
    statusConfirmationState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    savingState: MutableState<Boolean>,
    colors: OptioThemeColors,
    onSave: (OperationUpsertProductRequest, (String) -> Unit) -> Unit,
    onDismiss: () -> Unit,
) {
    // verticalScroll lets the whole form scroll when the dialog is shorter than its content, and
    // rememberScrollState keeps the scroll offset across recompositions.
    Column(
        modifier =
            Modifier
                .padding(18.dp)
                .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text =
                    inventoryText(
                        ru = "Редактирование ТМЦ",
                        kk = "ТМҚ өңдеу",
                        en = "Edit inventory item",
                        tr = "Stok öğesini düzenle",
                    ),
                color = colors.textPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            // Once confirmed, this submits the whole form with requestActive set to the opposite
            // of product.isActive, so any pending field edits are saved together with the flipped
            // status, not the status alone.
            TextButton(
                enabled = !savingState.value,
                onClick = {
                    // The first click only asks for confirmation; the second one toggles the status.
                    if (!statusConfirmationState.value) {
                        // Setting the flag only recomposes the label into its confirmation wording
                        // and danger colour, and nothing is sent yet. This function never resets
                        // the flag, so after the first click every later click submits.
                        statusConfirmationState.value = true
                        return@TextButton
                    }
                    submit(
                        product = product,
                        nameState = nameState,
                        skuState = skuState,
                        barcodeState = barcodeState,
                        brandState = brandState,
                        categoryState = categoryState,
                        packageNameState = packageNameState,
                        unitState = unitState,
                        purchasePriceState = purchasePriceState,
                        salePriceState = salePriceState,
                        errorState = errorState,
                        savingState = savingState,
                        requestActive = !product.isActive,
                        onSave = onSave,
                    )
                },
            ) {
                // The label and its colour depend on both the product's current active flag and
                // whether confirmation is pending.
                EditInventoryStatusButtonText(
                    product = product,
                    confirmationState = statusConfirmationState,
                    colors = colors,
                )
            }
        }

        // Editing this field, like SKU and barcode below, sets errorState to null, so a message
        // such as the too-short-name error disappears as soon as the user starts correcting the
        // value.
        OutlinedTextField(
            value = nameState.value,
            onValueChange = {
                nameState.value = it
                errorState.value = null
            },
            modifier = Modifier.fillMaxWidth(),
            label = {
                Text(
                    inventoryText(
                        ru = "Наименование",
                        kk = "Атауы",
                        en = "Name",
                        tr = "Ad",
                    ),
                )
            },
            singleLine = true,
        )

        OutlinedTextField(
            value = skuState.value,
            onValueChange = {
                skuState.value = it
                errorState.value = null
            },
            modifier = Modifier.fillMaxWidth(),
            label = {
                Text(
                    inventoryText(
                        ru = "Артикул",
                        kk = "Артикул",
                        en = "SKU",
                        tr = "SKU",
                    ),
                )
            },
            singleLine = true,
        )

        OutlinedTextField(
            value = barcodeState.value,
            onValueChange = {
                barcodeState.value = it
                errorState.value = null
            },
            modifier = Modifier.fillMaxWidth(),
            label = {
                Text(
                    inventoryText(
                        ru = "Штрихкод",
                        kk = "Штрихкод",
                        en = "Barcode",
                        tr = "Barkod",
                    ),
                )
            },
            singleLine = true,
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Brand, category, package and unit get no checks here. Their raw text is copied into
            // the request inside submit, and typing in them does not clear errorState.
            OutlinedTextField(
                value = brandState.value,
                onValueChange = { brandState.value = it },
                modifier = Modifier.weight(1f),
                label = {
                    Text(
                        inventoryText(
                            ru = "Бренд",
                            kk = "Бренд",
                            en = "Brand",
                            tr = "Marka",
                        ),
                    )
                },
                singleLine = true,
            )
            OutlinedTextField(
                value = categoryState.value,
                onValueChange = { categoryState.value = it },
                modifier = Modifier.weight(1f),
                label = {
                    Text(
                        inventoryText(
                            ru = "Категория",
                            kk = "Санат",
                            en = "Category",
                            tr = "Kategori",
                        ),
                    )
                },
                singleLine = true,
            )
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            OutlinedTextField(
                value = packageNameState.value,
                onValueChange = { packageNameState.value = it },
                modifier = Modifier.weight(1f),
                label = {
                    Text(
                        inventoryText(
                            ru = "Упаковка",
                            kk = "Қаптама",
                            en = "Package",
                            tr = "Ambalaj",
                        ),
                    )
                },
                singleLine = true,
            )
            OutlinedTextField(
                value = unitState.value,
                onValueChange = { unitState.value = it },
                modifier = Modifier.weight(1f),
                label = {
                    Text(
                        inventoryText(
                            ru = "Ед. изм.",
                            kk = "Өлш. бірлігі",
                            en = "Unit",
                            tr = "Birim",
                        ),
                    )
                },
                singleLine = true,
            )
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Every non-digit character is dropped on input, so a pasted "1 200,50" becomes
            // "120050". The field can never hold a minus sign, a decimal separator or a space,
            // which limits what submit has to parse.
            OutlinedTextField(
                value = purchasePriceState.value,
                onValueChange = { value ->
                    purchasePriceState.value = value.filter(Char::isDigit)
                },
                modifier = Modifier.weight(1f),
                label = {
                    Text(
                        inventoryText(
                            ru = "Закуп, ₸",
                            kk = "Сатып алу, ₸",
                            en = "Cost price, KZT",
                            tr = "Maliyet, ₸",
                        ),
                    )
                },
                singleLine = true,
            )
            // Same digit-only filter as the cost price. The two prices are parsed independently in
            // submit, so one empty field does not affect the other's value.
            OutlinedTextField(
                value = salePriceState.value,
                onValueChange = { value ->
                    salePriceState.value = value.filter(Char::isDigit)
                },
                modifier = Modifier.weight(1f),
                label = {
                    Text(
                        inventoryText(
                            ru = "Розница, ₸",
                            kk = "Бөлшек, ₸",
                            en = "Sale price, KZT",
                            tr = "Satış, ₸",
                        ),
                    )
                },
                singleLine = true,
            )
        }
        // Shows whatever message was last written by validation or by the onSave error callback. A
        // null value removes the line from the layout entirely.
        errorState.value?.let { Text(text = it, color = colors.danger) }

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            WorkspaceDialogAppearanceAction()
            // Cancel is disabled while saving too, so this button cannot close the dialog while a
            // request is still pending.
            OutlinedButton(enabled = !savingState.value, onClick = onDismiss) {
                Text(
                    inventoryText(
                        ru = "Отмена",
                        kk = "Болдырмау",
                        en = "Cancel",
                        tr = "İptal",
                    ),
                )
            }
            Spacer(Modifier.width(8.dp))
            // The regular save passes the product's current active flag unchanged, so only the
            // confirmed status button ever flips it.
            Button(
                enabled = !savingState.value,
                onClick = {
                    submit(
                        product = product,
                        nameState = nameState,
                        skuState = skuState,
                        barcodeState = barcodeState,
                        brandState = brandState,
                        categoryState = categoryState,
                        packageNameState = packageNameState,
                        unitState = unitState,
                        purchasePriceState = purchasePriceState,
                        salePriceState = salePriceState,
                        errorState = errorState,
                        savingState = savingState,
                        requestActive = product.isActive,
                        onSave = onSave,
                    )
                },
            ) {
                EditInventorySaveButtonText(savingState = savingState)
            }
        }
    }
}

/**
 * Colour priority: a pending confirmation always shows danger. Otherwise
 * editInventoryShowsDangerStatus decides from the current active flag whether the label uses
 * danger or primary.
 */
@Composable
private fun EditInventoryStatusButtonText(
    product: OperationProductDto,
    confirmationState: MutableState<Boolean>,
    colors: OptioThemeColors,
) {
    Text(
        text =
            editInventoryStatusButtonLabel(
                active = product.isActive,
                confirm = confirmationState.value,
            ),
        color =
            when {
                confirmationState.value -> colors.danger
                editInventoryShowsDangerStatus(product.isActive) -> colors.danger
                else -> colors.primary
            },
        fontWeight = FontWeight.SemiBold,
    )
}

@Composable
private fun EditInventorySaveButtonText(savingState: MutableState<Boolean>) {
    // The label switches while savingState is true, giving feedback during the same period in
    // which all three buttons are disabled.
    Text(
        if (savingState.value) {
            inventoryText("Сохраняем...", "Сақталуда...", "Saving...", "Kaydediliyor...")
        } else inventoryText("Сохранить", "Сақтау", "Save", "Kaydet"),
    )
}

/**
 * Shared by both buttons, and requestActive is the only argument that differs between the two
 * calls. Prices are parsed once, and the same parsed values feed both validation and the request
 * copy, so the numbers that were checked are the numbers that get sent.
 */
private fun submit(
    product: OperationProductDto,
    nameState: MutableState<String>,
    skuState: MutableState<String>,
    barcodeState: MutableState<String>,
    brandState: MutableState<String>,
    categoryState: MutableState<String>,
    packageNameState: MutableState<String>,
    unitState: MutableState<String>,
    purchasePriceState: MutableState<String>,
    salePriceState: MutableState<String>,
    errorState: MutableState<String?>,
    savingState: MutableState<Boolean>,
    requestActive: Boolean,
    onSave: (OperationUpsertProductRequest, (String) -> Unit) -> Unit,
) {
    // Because the field keeps digits only, toIntOrNull fails just when the text is empty or too
    // large for Int. Both "" and "3000000000" become -1, which is passed on as a negative price
    // alongside negativePriceMessage.
    val purchasePrice =
        purchasePriceState.value.toIntOrNull() ?: -1
    val salePrice =
        salePriceState.value.toIntOrNull() ?: -1
    // submitEditedInventoryProduct gets only name, SKU, barcode, status, prices, the two messages
    // and the state holders. The lambda below receives the request it builds and copies in brand,
    // category, package, unit and both prices, reading the states at that moment. Any error string
    // the caller reports is routed back into errorState.
    submitEditedInventoryProduct(
        name = nameState.value,
        sku = skuState.value,
        barcode = barcodeState.value,
        requestActive = requestActive,
        purchasePrice = purchasePrice,
        salePrice = salePrice,
        nameTooShortMessage =
            inventoryText(
                ru = "Наименование слишком короткое.",
                kk = "Атау тым қысқа.",
                en = "The name is too short.",
                tr = "Ad çok kısa.",
            ),
        negativePriceMessage =
            inventoryText(
                ru = "Цены не могут быть отрицательными.",
                kk = "Бағалар теріс бола алмайды.",
                en = "Prices cannot be negative.",
                tr = "Fiyatlar negatif olamaz.",
            ),
        errorState = errorState,
        savingState = savingState,
        onSave = { request ->
            onSave(
                request.copy(
                    id = product.id,
                    brand = brandState.value,
                    category = categoryState.value,
                    packageName = packageNameState.value,
                    unit = unitState.value,
                    purchasePriceTenge = purchasePrice.toLong(),
                    salePriceTenge = salePrice.toLong(),
                ),
            ) { message -> errorState.value = message }
        },
    )
}
