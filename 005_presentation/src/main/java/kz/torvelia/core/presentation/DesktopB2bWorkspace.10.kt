/*
 * Helpers for the B2B supplier workspace, built on Compose snapshot state. Each read/write pair
 * wraps a single MutableState or MutableIntState, and the change handlers pass values straight to
 * those writers. Product paging saves the current cursor to a history list before it loads the
 * next page. Saving a price runs in a coroutine that manages the error text, a saving flag and a
 * refresh counter, and submitPrice turns the form's state into a B2bSupplierPrice. The rerun
 * functions are composables that call the matching panel, form, choice or row composable with
 * their arguments unchanged.
 */
package kz.torvelia.core.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.operations.B2bSupplierChoice
import kz.torvelia.core.operations.B2bSupplierPrice
import kz.torvelia.core.operations.B2bSupplierProduct
import kz.torvelia.core.operations.B2bSupplierSetup
import kz.torvelia.core.operations.OperationDistributionPriceRule
import kz.torvelia.core.operations.OptioOperationsApi

// Remembers the current cursor so the page can be reopened, then loads the page at the next cursor.
private fun productsNextPage(
    history: SnapshotStateList<String>,
    next: String,
    cursor: MutableState<String>,
    scope: CoroutineScope,
    warehouse: MutableState<String>,
    busy: MutableState<Boolean>,
    api: OptioOperationsApi,
    saved: MutableState<String>,
    selectedProduct: MutableState<B2bSupplierProduct?>,
    search: MutableState<String>,
    catalog: MutableState<List<B2bSupplierProduct>>,
) {
    // The cursor is read into history before the next line overwrites it, so history keeps the
    // position being left rather than the one being opened.
    history.add(readProductsCursor(cursor))
    writeProductsCursor(cursor, next)
    // The load runs after the write, so it sees the cursor state already set to next.
    loadB2bProducts(scope, warehouse, busy, api, saved, selectedProduct, search, cursor, catalog)
}

/**
 * Each rerun composable adds no state or logic of its own; it forwards every argument to the
 * composable it wraps.
 */
@Composable
private fun rerunProductsPanel(api: OptioOperationsApi, setup: B2bSupplierSetup, prices: Boolean) {
    B2bProductsPanel(api, setup, prices)
}

private fun readPriceRules(prices: MutableState<List<OperationDistributionPriceRule>>): List<OperationDistributionPriceRule> {
    return prices.value
}

private fun writePriceRules(prices: MutableState<List<OperationDistributionPriceRule>>, value: List<OperationDistributionPriceRule>) {
    prices.value = value
}

private fun readPriceError(error: MutableState<String>): String {
    return error.value
}

private fun writePriceError(error: MutableState<String>, value: String) {
    error.value = value
}

private fun readSaving(saving: MutableState<Boolean>): Boolean {
    return saving.value
}

private fun writeSaving(saving: MutableState<Boolean>, value: Boolean) {
    saving.value = value
}

/**
 * The counter is read through intValue on MutableIntState, which holds a primitive Int.
 */
private fun readRefresh(refresh: MutableIntState): Int {
    return refresh.intValue
}

private fun writeRefresh(refresh: MutableIntState, value: Int) {
    refresh.intValue = value
}

private fun savePrice(scope: CoroutineScope, api: OptioOperationsApi, error: MutableState<String>, saving: MutableState<Boolean>, refresh: MutableIntState, request: B2bSupplierPrice) {
    // The error is cleared and saving set before the request starts, so a message left by an
    // earlier failure does not stay on screen during a new attempt.
    scope.launch {
        error.value = ""
        saving.value = true
        // On success the counter goes up by one, for example from 3 to 4, which gives anything
        // reading refresh a changed value after each save. On failure a null message is stored as
        // an empty string, so an error with no message looks the same as no error.
        api.b2bSavePrice(request)
            .onSuccess { refresh.intValue += 1 }
            .onFailure { error.value = it.message ?: "" }
        // This runs after either outcome, so saving is false again whether the request succeeded
        // or failed.
        saving.value = false
    }
}

@Composable
private fun rerunPricePanel(api: OptioOperationsApi, customer: String, product: B2bSupplierProduct) {
    B2bPricePanel(api, customer, product)
}

private fun readPackaging(packaging: MutableState<String>): String {
    return packaging.value
}

private fun writePackaging(packaging: MutableState<String>, value: String) {
    packaging.value = value
}

private fun readPrice(price: MutableState<String>): String {
    return price.value
}

private fun writePrice(price: MutableState<String>, value: String) {
    price.value = value
}

private fun readMinimum(minimum: MutableState<String>): String {
    return minimum.value
}

private fun writeMinimum(minimum: MutableState<String>, value: String) {
    minimum.value = value
}

private fun readFrom(from: MutableState<String>): String {
    return from.value
}

private fun writeFrom(from: MutableState<String>, value: String) {
    from.value = value
}

private fun readTo(to: MutableState<String>): String {
    return to.value
}

private fun writeTo(to: MutableState<String>, value: String) {
    to.value = value
}

private fun readActive(active: MutableState<Boolean>): Boolean {
    return active.value
}

private fun writeActive(active: MutableState<Boolean>, value: Boolean) {
    active.value = value
}

/**
 * These handlers store input exactly as entered, with no trimming or validation.
 */
private fun packagingChanged(packaging: MutableState<String>, value: String) {
    writePackaging(packaging, value)
}

private fun priceChanged(price: MutableState<String>, value: String) {
    writePrice(price, value)
}

private fun minimumChanged(minimum: MutableState<String>, value: String) {
    writeMinimum(minimum, value)
}

private fun fromChanged(from: MutableState<String>, value: String) {
    writeFrom(from, value)
}

private fun toChanged(to: MutableState<String>, value: String) {
    writeTo(to, value)
}

private fun activeChanged(active: MutableState<Boolean>, value: Boolean) {
    writeActive(active, value)
}

// Blank packaging and end values are sent as null; the amount must already be parsed.
private fun submitPrice(
    save: (B2bSupplierPrice) -> Unit,
    customer: String,
    product: B2bSupplierProduct,
    amount: Long?,
    rule: OperationDistributionPriceRule?,
    packaging: MutableState<String>,
    minimum: MutableState<String>,
    from: MutableState<String>,
    to: MutableState<String>,
    active: MutableState<Boolean>,
) {
    // requireNotNull throws when amount is null, so the caller must parse the price first. Blank
    // packaging or end values, such as "" or "  ", become null. Minimum and from are passed as
    // they are, even when blank. With no rule, both its id and its revision are sent as null.
    save(
        B2bSupplierPrice(
            customer,
            product.id,
            readPackaging(packaging).takeIf(String::isNotBlank),
            requireNotNull(amount),
            readMinimum(minimum),
            readFrom(from),
            readTo(to).takeIf(String::isNotBlank),
            readActive(active),
            rule?.id,
            rule?.revision,
        ),
    )
}

@Composable
private fun rerunPriceForm(customer: String, product: B2bSupplierProduct, rule: OperationDistributionPriceRule?, busy: Boolean, save: (B2bSupplierPrice) -> Unit) {
    B2bPriceForm(customer, product, rule, busy, save)
}

/**
 * Wraps the expanded flag in the same read/write form as the other state holders.
 */
private fun readExpanded(expanded: MutableState<Boolean>): Boolean {
    return expanded.value
}

private fun writeExpanded(expanded: MutableState<Boolean>, value: Boolean) {
    expanded.value = value
}

/**
 * Passes selected through as nullable and passes empty through unchanged, leaving it to B2bChoice
 * to handle the case where nothing is chosen.
 */
@Composable
private fun rerunChoice(label: String, choices: List<B2bSupplierChoice>, selected: String?, empty: String, onChoose: (String) -> Unit) {
    B2bChoice(label, choices, selected, empty, onChoose)
}

@Composable
private fun rerunRow(columns: Array<String>, action: @Composable () -> Unit) {
    B2bRow(columns, action)
}
