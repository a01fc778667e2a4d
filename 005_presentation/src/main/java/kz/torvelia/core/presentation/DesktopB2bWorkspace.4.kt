/*
 * Shows one product's supplier price rules for a customer as editable forms, plus one empty form
 * for a new rule. Prices load in an effect keyed by a refresh counter. Every form shares the
 * saving flag, the error text and that counter through the save helper.
 */
package kz.torvelia.core.presentation

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kz.torvelia.core.operations.B2bSupplierProduct
import kz.torvelia.core.operations.OperationDistributionPriceRule
import kz.torvelia.core.operations.OptioOperationsApi

// Price panel: loads supplier prices for a customer and product, lists the price rules,
// and lets each rule be saved.
@Composable
internal fun B2bPricePanel(
    api: OptioOperationsApi,
    customer: String,
    product: B2bSupplierProduct
) {
    val scope = rememberCoroutineScope()
    val prices = remember {
        mutableStateOf(
            listOf<OperationDistributionPriceRule>()
        )
    }
    val error = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    // The counter is read both as the effect key and as the blank form's key, so any change to it
    // reloads prices and recreates the empty form.
    val refresh = remember { mutableIntStateOf(0) }
    // Runs on first composition and again whenever the counter changes, for example from 0 to 1; a
    // load still in flight is cancelled then.
    LaunchedEffect(refresh.intValue) {
        api.b2bSupplierPrices(
            customer,
            product.id
        )
            .onSuccess {
                prices.value = it
            }
            .onFailure { error.value = it.message.orEmpty() }
    }
    // Keying by id and revision rebuilds a form's state when a reloaded rule comes back with a new
    // revision.
    prices.value.forEach { rule ->
        key(rule.id, rule.revision) {
            B2bPriceForm(
                customer = customer,
                product = product,
                rule = rule,
                busy = saving.value,
                save = {
                    save(
                        scope,
                        api,
                        error,
                        saving,
                        refresh,
                        it
                    )
                }
            )
        }
    }
    // A null rule is the new-rule form, and keying it by the counter clears its inputs after each
    // refresh.
    key(refresh.intValue) {
        B2bPriceForm(
            customer = customer,
            product = product,
            rule = null,
            busy = saving.value,
            save = {
                save(
                    scope,
                    api,
                    error,
                    saving,
                    refresh,
                    it
                )
            }
        )
    }
    // A failure with a null message becomes an empty string here, so it shows nothing.
    if (error.value.isNotBlank()) {
        Text(error.value, color = MaterialTheme.colorScheme.error)
    }
}
