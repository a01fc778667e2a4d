/*
 * A single-row Compose form that creates or edits one customer's price rule for one supplier
 * product. Each field keeps its own state, seeded from the existing rule when there is one and
 * otherwise from defaults. The submit button stays disabled until the price text parses as a
 * positive whole number and no save is in progress. On click, `submitPrice` receives the `save`
 * callback together with the live state holders, so it reads the current field values at that
 * moment.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.ZoneId
import kz.torvelia.core.operations.B2bSupplierChoice
import kz.torvelia.core.operations.B2bSupplierPrice
import kz.torvelia.core.operations.B2bSupplierProduct
import kz.torvelia.core.operations.OperationDistributionPriceRule

/**
 * The rule decides the mode: null means a new price, non-null means editing that rule's values.
 */
@Composable
internal fun B2bPriceForm(
    customer: String,
    product: B2bSupplierProduct,
    rule: OperationDistributionPriceRule?,
    busy: Boolean,
    save: (B2bSupplierPrice) -> Unit,
) {
    // `remember` has no keys, so every field keeps its first seeded value for as long as this
    // composable stays in the composition, even if a different `rule` is passed in later.
    val packaging = remember { mutableStateOf(rule?.packagingId ?: "") }
    val price = remember { mutableStateOf(rule?.unitPriceTenge?.toString() ?: "") }
    // A new rule starts from the product's own minimum base quantity, kept as editable text like
    // the other fields.
    val minimum = remember { mutableStateOf(rule?.minBaseQuantity ?: product.minimumBaseQuantity) }
    // `LocalDate.toString` gives the ISO-8601 year-month-day text that the field shows and edits.
    val validFrom = remember {
        // A new rule starts today in the Almaty time zone.
        mutableStateOf(rule?.validFrom ?: LocalDate.now(ZoneId.of("Asia/Almaty")).toString())
    }
    val validTo = remember { mutableStateOf(rule?.validTo ?: "") }
    // New rules start as active.
    val active = remember { mutableStateOf(rule?.active ?: true) }
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        B2bChoice(
            title = "Упаковка",
            choices = product.packaging.map { B2bSupplierChoice(it.id, it.label) },
            selected = packaging.value,
            emptyLabel = "Любая",
            onSelect = { packaging.value = it },
        )
        OutlinedTextField(
            value = price.value,
            onValueChange = { price.value = it },
            modifier = Modifier.widthIn(max = 145.dp),
            label = { Text("Цена, ₸") },
            singleLine = true,
        )
        OutlinedTextField(
            value = minimum.value,
            onValueChange = { minimum.value = it },
            modifier = Modifier.widthIn(max = 120.dp),
            label = { Text("Минимум") },
            singleLine = true,
        )
        OutlinedTextField(
            value = validFrom.value,
            onValueChange = { validFrom.value = it },
            modifier = Modifier.widthIn(max = 140.dp),
            label = { Text("Действует с") },
            singleLine = true,
        )
        OutlinedTextField(
            value = validTo.value,
            onValueChange = { validTo.value = it },
            modifier = Modifier.widthIn(max = 140.dp),
            label = { Text("Действует до") },
            singleLine = true,
        )
        Checkbox(
            checked = active.value,
            onCheckedChange = { active.value = it },
        )
        // This is parsed again on every recomposition and accepts whole tenge only. For example,
        // "1500" gives 1500, while "1 500", "99.5", "0" and "-5" all leave the button disabled.
        val amount = price.value.toLongOrNull()
        TextButton(
            enabled = !busy && amount != null && amount > 0L,
            onClick = {
                submitPrice(
                    save = save,
                    customer = customer,
                    product = product,
                    amount = amount,
                    rule = rule,
                    packaging = packaging,
                    minimum = minimum,
                    validFrom = validFrom,
                    validTo = validTo,
                    active = active,
                )
            },
        ) {
            // The label follows the same null check on `rule`, so it reads as add or save.
            Text(if (rule == null) "Добавить цену" else "Сохранить")
        }
    }
}
