/*
 * Renders the body of a dialog for creating an inventory item: a header with a close button, a
 * scrolling form of text fields, and a footer with cancel and create buttons. Every field value,
 * the saving flag and the error message live in MutableState holders owned by the caller. Each
 * text field writes straight into its holder, so the caller sees every keystroke. Pressing create
 * hands those holders, together with onCreate, to submitInventoryProduct. While saving is true the
 * dismiss and create buttons are disabled, and a non-null error is shown under the form until the
 * name is edited.
 */
package kz.torvelia.core.main_utils.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.operations.OperationUpsertProductRequest
import kz.torvelia.core.theme.OptioThemeColors

/**
 * Declared on ColumnScope so that the caller places it inside its own Column. The function keeps
 * no form state of its own and only reads and writes the holders it is given, so the caller must
 * keep every passed MutableState alive across recompositions. previewName and previewSku are shown
 * exactly as given and are not derived from name and sku here, so the caller decides how they
 * follow the typed values. onCreate is never called in this function; it is only passed on to
 * submitInventoryProduct, and that call decides how the String callback is used.
 */
@Composable
internal fun ColumnScope.InventoryProductDialogContent(
    onDismiss: () -> Unit,
    colors: OptioThemeColors,
    saving: MutableState<Boolean>,
    name: MutableState<String>,
    error: MutableState<String?>,
    sku: MutableState<String>,
    barcode: MutableState<String>,
    brand: MutableState<String>,
    category: MutableState<String>,
    size: MutableState<String>,
    color: MutableState<String>,
    pack: MutableState<String>,
    unit: MutableState<String>,
    purchasePrice: MutableState<String>,
    salePrice: MutableState<String>,
    previewName: String,
    previewSku: String,
    onCreate: (OperationUpsertProductRequest, (String) -> Unit) -> Unit,
) {
    // Lays out three stacked parts: the header row, the form column and the button row. Only the
    // middle column carries weight(1f), so it takes whatever height is left in the 16 dp padded
    // area after the header and buttons are measured. verticalScroll then lets its fields scroll
    // inside that space, which keeps the header and footer on screen however long the form grows.
    // Without the weight, the form could push the buttons out of view. In the header, the title
    // column also takes weight(1f), so a long translated title wraps instead of pushing the close
    // button off the row.
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
                content = {
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        content = {
                            Text(
                                text = inventoryText(
                                    ru = "Создание ТМЦ",
                                    kk = "ТМҚ жасау",
                                    en = "Create inventory item",
                                    tr = "Stok öğesi oluştur",
                                ), color = colors.textPrimary, fontSize = 22.sp,
                                fontWeight = FontWeight.Bold,
                            )
                            Text(
                                text = inventoryText(
                                    ru = "Название обязательно. Остальное можно заполнить сейчас или позже.",
                                    kk = "Атауы міндетті. Қалғанын қазір немесе кейін толтыруға болады.",
                                    en = "The name is required. You can complete the remaining fields now or later.",
                                    tr = "Ad zorunludur. Diğer alanları şimdi veya daha sonra doldurabilirsiniz.",
                                ), color = colors.textSecondary, fontSize = 12.sp,
                            )
                        },
                    )
                    OutlinedButton(
                        onClick = onDismiss,
                        enabled = !saving.value,
                        shape = RoundedCornerShape(10.dp),
                        content = { Text(inventoryText(ru = "Закрыть", kk = "Жабу", en = "Close", tr = "Kapat")) },
                    )
                },
            )
            Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                content = {
                    Text(
                        text = inventoryText(
                            ru = "Основное",
                            kk = "Негізгі",
                            en = "Main",
                            tr = "Temel",
                        ), color = colors.accent, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                    )
                    OutlinedTextField(
                        value = name.value,
                        onValueChange = {
                            name.value = it
                            error.value = null
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(inventoryText(ru = "Наименование *", kk = "Атауы *", en = "Name *", tr = "Ad *")) },
                        placeholder = { Text(inventoryText(ru = "Например, Футболка", kk = "Мысалы, Футболка", en = "For example, T-shirt", tr = "Örneğin, Tişört")) },
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = sku.value,
                        onValueChange = { sku.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(inventoryText(ru = "Артикул (SKU)", kk = "Артикул (SKU)", en = "SKU", tr = "Stok kodu (SKU)")) },
                        placeholder = { Text(inventoryText(ru = "Пусто — соберём из названия", kk = "Бос болса — атаудан құраймыз", en = "Leave empty to build it from the name", tr = "Boş bırakılırsa addan oluşturulur")) },
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = barcode.value,
                        onValueChange = { barcode.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(inventoryText(ru = "Штрихкод", kk = "Штрихкод", en = "Barcode", tr = "Barkod")) },
                        placeholder = { Text(inventoryText(ru = "EAN-13 или свой код", kk = "EAN-13 немесе өз кодыңыз", en = "EAN-13 or your own code", tr = "EAN-13 veya kendi kodunuz")) },
                        singleLine = true,
                    )
                    Text(
                        text = inventoryText(
                            ru = "Описание и вариант",
                            kk = "Сипаттама және нұсқа",
                            en = "Description and variant",
                            tr = "Açıklama ve varyant",
                        ), color = colors.accent, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                    )
                    OutlinedTextField(
                        value = brand.value,
                        onValueChange = { brand.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(inventoryText(ru = "Бренд", kk = "Бренд", en = "Brand", tr = "Marka")) },
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = category.value,
                        onValueChange = { category.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(inventoryText(ru = "Категория", kk = "Санат", en = "Category", tr = "Kategori")) },
                        singleLine = true,
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top,
                        content = {
                            OutlinedTextField(
                                value = size.value,
                                onValueChange = { size.value = it },
                                modifier = Modifier.weight(1f),
                                label = { Text(inventoryText(ru = "Размер", kk = "Өлшемі", en = "Size", tr = "Beden")) },
                                singleLine = true,
                            )
                            OutlinedTextField(
                                value = color.value,
                                onValueChange = { color.value = it },
                                modifier = Modifier.weight(1f),
                                label = { Text(inventoryText(ru = "Цвет", kk = "Түсі", en = "Color", tr = "Renk")) },
                                singleLine = true,
                            )
                        },
                    )
                    OutlinedTextField(
                        value = pack.value,
                        onValueChange = { pack.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(inventoryText(ru = "Упаковка", kk = "Қаптама", en = "Package", tr = "Ambalaj")) },
                        singleLine = true,
                    )
                    Text(
                        text = inventoryText(
                            ru = "Единица и цены",
                            kk = "Бірлік және бағалар",
                            en = "Unit and prices",
                            tr = "Birim ve fiyatlar",
                        ), color = colors.accent, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                    )
                    OutlinedTextField(
                        value = unit.value,
                        onValueChange = { unit.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(inventoryText(ru = "Единица измерения", kk = "Өлшем бірлігі", en = "Unit", tr = "Birim")) },
                        singleLine = true,
                    )
                    // Price fields keep only the digits of the input.
                    OutlinedTextField(
                        value = purchasePrice.value,
                        onValueChange = { purchasePrice.value = it.filter(Char::isDigit) },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(inventoryText(ru = "Закупочная цена, ₸", kk = "Сатып алу бағасы, ₸", en = "Purchase price, KZT", tr = "Alış fiyatı, ₸")) },
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = salePrice.value,
                        onValueChange = { salePrice.value = it.filter(Char::isDigit) },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(inventoryText(ru = "Цена продажи, ₸", kk = "Сату бағасы, ₸", en = "Sale price, KZT", tr = "Satış fiyatı, ₸")) },
                        singleLine = true,
                    )
                    if (name.value.isNotBlank()) {
                        // The preview appears only once the name has non-whitespace text, which
                        // matches the create button's enabled rule. For example, a name of three
                        // spaces shows neither the card nor an enabled button. The card displays
                        // previewName and previewSku from the caller rather than name.value, so
                        // what it shows depends on how the caller computes them. The price fields
                        // above use Char.isDigit, which accepts any Unicode decimal digit. Typing
                        // 12.50 stores 1250 and typing -5 stores 5, so no decimal point or sign
                        // ever reaches submission.
                        Card(
                            shape = RoundedCornerShape(10.dp),
                            colors = CardDefaults.cardColors(
                                containerColor = colors.cardStrong,
                            ),
                            content = {
                                InventoryProductPreviewCard(
                                    colors = colors,
                                    name = previewName,
                                    sku = previewSku,
                                )
                            },
                        )
                    }
                    val currentError = error.value
                    if (currentError != null) {
                        // Shown only while error holds a non-null value, and the message is
                        // printed exactly as given. Its colour is a fixed literal passed to Color
                        // rather than one taken from colors, so it does not follow the theme. Only
                        // the name field's onValueChange resets error to null. Editing the SKU,
                        // barcode, prices or any other field leaves a previous message on screen.
                        // error.value is read into a local first so that the null check can smart
                        // cast it to String, which a MutableState property read cannot get
                        // directly.
                        Text(
                            text = currentError, color = Color(4292030255L), fontSize = 12.sp,
                        )
                    }
                },
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
                content = {
                    OutlinedButton(
                        onClick = onDismiss,
                        modifier = Modifier.weight(1f),
                        enabled = !saving.value,
                        shape = RoundedCornerShape(10.dp),
                        content = { Text(inventoryText(ru = "Отмена", kk = "Болдырмау", en = "Cancel", tr = "İptal")) },
                    )
                    Button(
                        onClick = remember(onCreate) {
                            {
                                // The click handler is remembered with onCreate as its only key,
                                // so a new lambda is built only when onCreate changes. It passes
                                // the MutableState holders themselves rather than their current
                                // values. submitInventoryProduct therefore works with whatever the
                                // fields hold at the moment of the press, and it has the same
                                // saving and error holders that this screen reads. The button is
                                // enabled only when the name is non-blank and saving is false, so
                                // a press cannot start while saving is set. SubmitButtonLabel
                                // receives the same saving holder for its label.
                                submitInventoryProduct(
                                    onCreate = onCreate,
                                    saving = saving,
                                    name = name,
                                    sku = sku,
                                    barcode = barcode,
                                    brand = brand,
                                    category = category,
                                    size = size,
                                    color = color,
                                    pack = pack,
                                    unit = unit,
                                    purchasePrice = purchasePrice,
                                    salePrice = salePrice,
                                    error = error,
                                )
                            }
                        },
                        modifier = Modifier.weight(1f),
                        enabled = name.value.isNotBlank() && !saving.value,
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = colors.accent),
                        content = {
                            SubmitButtonLabel(saving)
                        },
                    )
                },
            )
        },
    )
}
