/*
 * Renders an inline form for a product card with four labeled text fields: name, SKU, barcode and
 * brand. Each field is bound both ways to a MutableState that the caller passes in. The class
 * implements a composable lambda type, so an instance can go into any @Composable () -> Unit slot.
 * Each keystroke writes into the matching state, which recomposes the field, and the caller reads
 * the entered values from those same states.
 */
package kz.torvelia.core.main_utils.goodsMovement

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import kz.torvelia.core.main_utils.GradientOutlinedTextField
import kz.torvelia.core.main_utils.orders.LabelText

/**
 * The caller creates and keeps these states, and this class only reads and writes their value.
 */
internal class CreateInlineProductCardContent(
    private val nameState: MutableState<String>,
    private val skuState: MutableState<String>,
    private val barcodeState: MutableState<String>,
    private val brandState: MutableState<String>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Labels and fields alternate down one column with the same 8 dp gap between every item.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only the name label carries an asterisk; the other three labels have none.
            LabelText(
                movementText(
                    ru = "Название *",
                    kk = "Атауы *",
                    en = "Name *",
                    tr = "Ad *"
                )
            )
            GradientOutlinedTextField(
                value = nameState.value,
                onValueChange = { nameState.value = it },
                placeholder = movementText(
                    ru = "Например: Товар 1",
                    kk = "Мысалы: Тауар 1",
                    en = "For example: Product 1",
                    tr = "Örneğin: Ürün 1"
                )
            )

            // This label is one literal for every language, while the other labels go through
            // movementText.
            LabelText("SKU")
            GradientOutlinedTextField(
                value = skuState.value,
                onValueChange = { skuState.value = it },
                placeholder = movementText(
                    ru = "Артикул",
                    kk = "Артикул",
                    en = "SKU",
                    tr = "Stok kodu"
                )
            )

            LabelText(
                movementText(
                    ru = "Штрих-код",
                    kk = "Штрихкод",
                    en = "Barcode",
                    tr = "Barkod"
                )
            )
            // This placeholder is a fixed literal, not passed through movementText, so it reads
            // the same in every language.
            GradientOutlinedTextField(
                value = barcodeState.value,
                onValueChange = { barcodeState.value = it },
                placeholder = "Barcode"
            )

            LabelText(
                movementText(
                    ru = "Бренд",
                    kk = "Бренд",
                    en = "Brand",
                    tr = "Marka"
                )
            )
            GradientOutlinedTextField(
                value = brandState.value,
                onValueChange = { brandState.value = it },
                placeholder = movementText(
                    ru = "Бренд",
                    kk = "Бренд",
                    en = "Brand",
                    tr = "Marka"
                )
            )

        }
    }
}
