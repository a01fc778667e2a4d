/*
 * Event handlers for a desktop B2B workspace screen, each writing to Compose state or starting
 * work on a coroutine scope passed in by the caller. Text inputs simply replace their field's
 * value, and the private extension properties are thin read/write aliases over
 * `MutableState.value`. Catalog loading, paging back through history, and product selection all
 * share the busy flag, the saved message, the cursor and the selected product. The busy flag stops
 * a second load from starting while one is in flight. Saves and access changes are handed to
 * helpers run on the same scope.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.operations.B2bProductPolicy
import kz.torvelia.core.operations.B2bSupplierCatalog
import kz.torvelia.core.operations.B2bSupplierProduct
import kz.torvelia.core.operations.OptioOperationsApi

private fun onCustomerInput(customer: MutableState<String>, it: String) {
    customer.value = it
}

private fun onOutletInput(outlet: MutableState<String>, it: String) {
    outlet.value = it
}

private fun onWarehouseInput(warehouse: MutableState<String>, it: String) {
    warehouse.value = it
}

/**
 * Bundles the customer, outlet, warehouse and invitation inputs into an action from
 * `accessChangeAction`, then passes it to `changeAccess` on the scope along with the busy, status
 * and access states.
 */
private fun onAccessSubmit(
    api: OptioOperationsApi,
    customer: MutableState<String>,
    outlet: MutableState<String>,
    warehouse: MutableState<String>,
    invitation: MutableState<String>,
    status: MutableState<String>,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    access: MutableState<String>,
) {
    scope.changeAccess(
        busy,
        api,
        status,
        access,
        accessChangeAction(api, customer, outlet, warehouse, invitation, status),
    )
}

// The field is read-only; typed input is ignored.
private fun onInvitationInput(it: String) {
}

/**
 * Shows the copy result through the shared status text rather than returning it.
 */
private fun RowScope.copyValue(value: String, status: MutableState<String>) {
    // Falls back to a hint when the system clipboard is unavailable.
    status.statusValue =
        runCatching {
            // A null owner means no callback fires when another application later replaces the
            // clipboard contents.
            Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(value), null)
            "Скопировано."
        }.getOrElse { "Выделите значение и скопируйте его." }
}

private var MutableState<String>.warehouseValue: String
    get() = value
    set(v) {
        value = v
    }

private var MutableState<String>.customerValue: String
    get() = value
    set(v) {
        value = v
    }

private var MutableState<String>.searchValue: String
    get() = value
    set(v) {
        value = v
    }

private var MutableState<B2bSupplierCatalog?>.catalogValue: B2bSupplierCatalog?
    get() = value
    set(v) {
        value = v
    }

private var MutableState<B2bSupplierProduct?>.selectedProductValue: B2bSupplierProduct?
    get() = value
    set(v) {
        value = v
    }

private var MutableState<String>.cursorValue: String
    get() = value
    set(v) {
        value = v
    }

private var MutableState<Boolean>.busyValue: Boolean
    get() = value
    set(v) {
        value = v
    }

private var MutableState<String>.savedValue: String
    get() = value
    set(v) {
        value = v
    }

private fun loadCatalog(
    scope: CoroutineScope,
    warehouse: MutableState<String>,
    busy: MutableState<Boolean>,
    api: OptioOperationsApi,
    saved: MutableState<String>,
    selectedProduct: MutableState<B2bSupplierProduct?>,
    search: MutableState<String>,
    cursor: MutableState<String>,
    catalog: MutableState<B2bSupplierCatalog?>,
) {
    // A blank warehouse or a load already running ends the call with no request and no state
    // change.
    if (warehouse.warehouseValue.isBlank() || busy.busyValue) return
    scope.launch {
        // The flag is raised inside the coroutine, so it stays set until the request has finished
        // either way.
        busy.busyValue = true
        // The old message and selection are cleared first, so a selection from the previous page
        // cannot outlive the list it came from.
        saved.savedValue = ""
        selectedProduct.selectedProductValue = null
        // Search text and cursor are read here, when the coroutine runs, so they reflect any edits
        // made up to that moment.
        api.b2bSupplierCatalog(warehouse.warehouseValue, search.searchValue, cursor.cursorValue)
            .onSuccess { catalog.catalogValue = it }
            .onFailure { saved.savedValue = it.message ?: "Не удалось загрузить каталог." }
        busy.busyValue = false
    }
}

private fun onWarehouseChanged(warehouse: MutableState<String>, it: String) {
    warehouse.warehouseValue = it
}

private fun onCustomerChanged(customer: MutableState<String>, it: String) {
    customer.customerValue = it
}

private fun onSearchChanged(search: MutableState<String>, it: String) {
    search.searchValue = it
}

private fun onProductSelected(
    catalog: MutableState<B2bSupplierCatalog?>,
    selectedProduct: MutableState<B2bSupplierProduct?>,
    id: String,
) {
    // The result is null when no catalog is loaded or no item has the id; if ids repeat, the first
    // match wins.
    selectedProduct.selectedProductValue = catalog.catalogValue?.items?.firstOrNull { it.id == id }
}

private var MutableState<Boolean>.enabledValue: Boolean
    get() = value
    set(v) {
        value = v
    }

private var MutableState<String>.minimumValue: String
    get() = value
    set(v) {
        value = v
    }

private var MutableState<Boolean>.savingValue: Boolean
    get() = value
    set(v) {
        value = v
    }

private var MutableState<String>.statusValue: String
    get() = value
    set(v) {
        value = v
    }

private fun onEnabledChanged(enabled: MutableState<Boolean>, it: Boolean) {
    enabled.enabledValue = it
}

private fun onMinimumChanged(minimum: MutableState<String>, it: String) {
    minimum.minimumValue = it
}

private fun onSaveProduct(
    product: B2bSupplierProduct,
    scope: CoroutineScope,
    warehouse: MutableState<String>,
    enabled: MutableState<Boolean>,
    minimum: MutableState<String>,
    api: OptioOperationsApi,
    saving: MutableState<Boolean>,
    saved: MutableState<String>,
) {
    // The policy takes the warehouse, enabled flag and raw minimum text at click time, so edits
    // made after the click do not change the pending save.
    val policy =
        B2bProductPolicy(
            product.id,
            warehouse.warehouseValue,
            enabled.enabledValue,
            minimum.minimumValue,
        )
    scope.launch { saveProductPolicy(api, policy, saving, saved) }
}

private fun onHistoryBack(
    history: SnapshotStateList<String>,
    cursor: MutableState<String>,
    scope: CoroutineScope,
    warehouse: MutableState<String>,
    busy: MutableState<Boolean>,
    api: OptioOperationsApi,
    saved: MutableState<String>,
    selectedProduct: MutableState<B2bSupplierProduct?>,
    search: MutableState<String>,
    catalog: MutableState<B2bSupplierCatalog?>,
) {
    // Precondition: history must be non-empty, because on an empty list lastIndex is -1. The
    // popped entry becomes the cursor before the reload so that loadCatalog requests that earlier
    // page.
    cursor.cursorValue = history.removeAt(history.lastIndex)
    loadCatalog(scope, warehouse, busy, api, saved, selectedProduct, search, cursor, catalog)
}
