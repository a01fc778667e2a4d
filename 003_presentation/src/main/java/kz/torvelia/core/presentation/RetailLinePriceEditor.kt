/*
 * Provides the retail cart's receipt-price override flow: rules for which lines may be repriced,
 * parsing and range checks for the whole-tenge price a cashier types, checks that a stored
 * override still fits the current catalog price, mapping of backend rejections to localized
 * messages, and the Compose pieces that open and run the edit dialog. RetailCartUnitPrice shows a
 * line's price and opens the editor when given onEdit. RetailLinePriceEditor re-parses its text on
 * every recomposition and passes the chosen price to onApply. The caller decides through canApply
 * which non-catalog prices are allowed.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.AdaptiveFormAlert
import kz.torvelia.core.operations.OperationPosLinePriceOverride
import kz.torvelia.core.operations.OperationRetailPriceMode

/** Permission key for overriding retail line prices. */
const val RETAIL_PRICE_OVERRIDE_PERMISSION: String = "pos.price.override"

// Largest whole-tenge override price accepted.
private const val MAX_OVERRIDE_PRICE_TENGE: Long = 9_007_199_254_740_991L

// region Receipt-path rejection
fun Throwable.retailLinePriceRejection(): RetailLinePriceRejection? {
    // Any other Throwable, or a BackendApiException with no details, gives a null code, so the
    // function returns null and the caller keeps its usual error handling.
    val code = (this as? BackendApiException)?.details?.code
    return when (code) {
        "POS_PRICE_CHANGED" -> RetailLinePriceRejection.CATALOG_CHANGED
        "POS_PRICE_OVERRIDE_FORBIDDEN" -> RetailLinePriceRejection.FORBIDDEN
        else -> null
    }
}

/**
 * Gives the cashier a localized explanation for each rejection kind. Both messages ask the cashier
 * to recheck the cart before paying again.
 */
fun RetailLinePriceRejection.message(): String = when (this) {
    RetailLinePriceRejection.CATALOG_CHANGED -> localizedUiText(
        ru = "Цена в каталоге изменилась. Проверьте корзину и подтвердите оплату заново.",
        kk = "Каталогтағы баға өзгерді. Себетті тексеріп, төлемді қайта растаңыз.",
        en = "The catalog price changed. Check the cart and confirm payment again.",
        tr = "Katalog fiyatı değişti. Sepeti kontrol edip ödemeyi yeniden onaylayın.",
    )
    RetailLinePriceRejection.FORBIDDEN -> localizedUiText(
        ru = "Право менять цену в чеке отозвано. Проверьте итог по ценам каталога.",
        kk = "Чектегі бағаны өзгерту құқығы қайтарылды. Каталог бағаларымен есептелген соманы тексеріңіз.",
        en = "Permission to change receipt prices was revoked. Review the total at catalog prices.",
        tr = "Fiş fiyatını değiştirme izni kaldırıldı. Katalog fiyatlarıyla hesaplanan toplamı kontrol edin.",
    )
}
// endregion

// region Cart line policy
fun RetailCartLine.isPriceEditable(): Boolean =
    !product.id.isNullOrBlank() && product.priceTenge > 0L && product.availableMilli > 0L

/**
 * Returns null unless the product has an id and isPriceEditable holds. The edit is seeded with the
 * current catalog price, not the line's possibly overridden unit price.
 */
fun RetailCartLine.priceEdit(mode: OperationRetailPriceMode): RetailLinePriceEdit? {
    val id = product.id ?: return null
    val line = this
    if (!line.isPriceEditable()) return null
    return RetailLinePriceEdit(id, mode, line.product.priceTenge)
}
// endregion

// region Override price parsing
fun Long.isValidRetailOverridePrice(): Boolean =
    this in 1L..MAX_OVERRIDE_PRICE_TENGE

/**
 * Accepts only plain ASCII digits after trimming. "  1500 " gives 1500, while "-5", "+5", "1 500"
 * and "12.5" give null, because the digit check rejects signs that toLongOrNull would otherwise
 * allow. An empty or blank input passes the digit check, but toLongOrNull("") is null. Digit
 * strings too long for a Long also become null. "0" parses but fails the range check.
 */
fun parseRetailOverridePrice(input: String): Long? {
    val value = input.trim()
    if (!value.all { it in '0'..'9' }) return null
    return value.toLongOrNull()?.takeIf { it.isValidRetailOverridePrice() }
}
// endregion

// region Override matching
fun OperationPosLinePriceOverride.matchesCatalog(catalogPriceTenge: Long): Boolean =
    catalogPriceTenge > 0L &&
        expectedCatalogPriceTenge == catalogPriceTenge &&
        newPriceTenge.isValidRetailOverridePrice() &&
        newPriceTenge != catalogPriceTenge
// endregion

@Composable
fun RetailCartUnitPrice(
    label: String,
    onEdit: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // The text is clickable, coloured primary and underlined only when onEdit is non-null.
    // Otherwise it renders as plain secondary text with no click action.
    Text(
        text = label,
        modifier = if (onEdit == null) {
            modifier
        } else {
            modifier.clickable(
                onClickLabel = localizedUiText(
                    ru = "Изменить цену в чеке",
                    kk = "Чектегі бағаны өзгерту",
                    en = "Edit receipt price",
                    tr = "Fiş fiyatını değiştir",
                ),
                role = Role.Button,
                onClick = onEdit,
            )
        },
        color = if (onEdit == null) {
            MaterialTheme.colorScheme.onSurfaceVariant
        } else {
            MaterialTheme.colorScheme.primary
        },
        fontSize = 11.sp,
        textDecoration = if (onEdit == null) TextDecoration.None else TextDecoration.Underline,
    )
}

/**
 * Dialog for typing a per-unit receipt price. It shows the catalog price, the typed value's
 * difference from it, and an optional revert action. A price is applied only through onApply, and
 * every close path goes through onDismiss.
 */
@Composable
fun RetailLinePriceEditor(
    line: RetailCartLine,
    priceLabel: (Long) -> String,
    canApply: (Long) -> Boolean,
    onApply: (Long) -> Unit,
    onDismiss: () -> Unit,
) {
    val catalogPrice = line.product.priceTenge
    // The text field is seeded once from the line's current unit price, so an active override
    // shows up as the starting value. Because remember has no key, a later change to line does not
    // reset the text while the dialog stays open.
    var input by remember { mutableStateOf(line.unitPriceTenge.toString()) }
    val parsed = parseRetailOverridePrice(input)
    // The catalog price is always accepted even when canApply rejects it, so a cashier can return
    // to the catalog price whatever canApply allows.
    val valid = parsed != null && (parsed == catalogPrice || canApply(parsed))
    // Blank input is not shown as an error. The confirm button still stays disabled because parsed
    // is null.
    val invalid = input.isNotBlank() && !valid
    // The difference is measured against the catalog price, not the current unit price. For
    // example, with a catalog price of 1000 and input 850, delta is -150 and the text shows a
    // minus sign followed by priceLabel(150).
    val delta = parsed?.let { it - catalogPrice }
    val deltaText = when {
        delta == null -> null
        delta < 0L -> "\u2212${priceLabel(-delta)}"
        delta > 0L -> "+${priceLabel(delta)}"
        else -> priceLabel(0L)
    }
    AdaptiveFormAlert(
        onDismissRequest = onDismiss,
        title = {
            Text(
                localizedUiText(
                    ru = "Цена в чеке",
                    kk = "Чектегі баға",
                    en = "Receipt price",
                    tr = "Fiş fiyatı",
                ),
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(line.product.name)
                Text(
                    localizedUiText(
                        ru = "Цена каталога",
                        kk = "Каталог бағасы",
                        en = "Catalog price",
                        tr = "Katalog fiyatı",
                    ) + ": " + priceLabel(catalogPrice),
                )
                // Every keystroke is stored as is. Filtering happens only through parsing on the
                // next recomposition.
                OutlinedTextField(
                    value = input,
                    onValueChange = { input = it },
                    modifier = Modifier.fillMaxWidth(),
                    isError = invalid,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    label = { Text(localizedUiText("\u20B8", "\u20B8", "\u20B8", "\u20B8")) },
                )
                if (invalid) {
                    Text(
                        localizedUiText(
                            ru = "Введите допустимую цену в целых тенге.",
                            kk = "Бүтін теңгемен жарамды бағаны енгізіңіз.",
                            en = "Enter a valid price in whole tenge.",
                            tr = "Tam tenge olarak geçerli bir fiyat girin.",
                        ),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
                // The difference is hidden while the input is invalid, so it never describes a
                // price that cannot be applied.
                if (valid && deltaText != null) {
                    Text(
                        localizedUiText(
                            ru = "Разница за единицу",
                            kk = "Бірлік айырмасы",
                            en = "Difference per unit",
                            tr = "Birim başına fark",
                        ) + ": " + deltaText,
                    )
                }
                // Shown only while the line has an override. It sends the catalog price straight
                // to onApply without consulting canApply.
                if (line.priceOverride != null) {
                    TextButton(onClick = { onApply(catalogPrice) }) {
                        Text(
                            localizedUiText(
                                ru = "Вернуть цену каталога",
                                kk = "Каталог бағасын қалпына келтіру",
                                en = "Revert to catalog price",
                                tr = "Katalog fiyatına dön",
                            ),
                        )
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { parsed?.let(onApply) },
                enabled = valid,
            ) {
                // The confirm button is enabled only when valid is true, so parsed is non-null
                // whenever this click fires.
                Text(
                    localizedUiText(
                        ru = "Заменить цену в чеке",
                        kk = "Чектегі бағаны ауыстыру",
                        en = "Replace receipt price",
                        tr = "Fiş fiyatını değiştir",
                    ),
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // Closes the dialog without calling onApply, so the line's price is left
                // unchanged.
                Text(
                    localizedUiText(
                        ru = "Отмена",
                        kk = "Бас тарту",
                        en = "Cancel",
                        tr = "Vazgeç",
                    ),
                )
            }
        },
    )
}
