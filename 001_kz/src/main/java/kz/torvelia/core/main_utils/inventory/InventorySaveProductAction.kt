/*
 * Saves one product through the operations API and reports the outcome to the caller through a
 * single callback. On success it clears the edited product, asks for a reload of the shared
 * inventory states it was constructed with, and then calls the callback with null. On failure the
 * edited product is left as it is and the callback receives an error message.
 */
package kz.torvelia.core.main_utils.inventory

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.core.main_utils.inventory.models.data.InventoryItem
import kz.torvelia.core.operations.OperationProductDto
import kz.torvelia.core.operations.OperationReorderSuggestionDto
import kz.torvelia.core.operations.OperationStockMovementLedgerDto
import kz.torvelia.core.operations.OperationUpsertProductRequest
import kz.torvelia.core.operations.OperationsBootstrapCacheState
import kz.torvelia.core.operations.OptioOperationsApi

internal class InventorySaveProductAction(
    private val api: OptioOperationsApi,
    private val request: OperationUpsertProductRequest,
    private val onFinished: (String?) -> Unit,
    private val editingProduct: MutableState<OperationProductDto?>,
    private val scope: CoroutineScope,
    private val remoteItems: MutableState<List<InventoryItem>>,
    private val bootstrapState: State<OperationsBootstrapCacheState>,
    private val reorderSuggestions: MutableState<List<OperationReorderSuggestionDto>>,
    private val stockLedgerError: MutableState<String?>,
    private val loadError: MutableState<String?>,
    private val remoteProducts: MutableState<List<OperationProductDto>>,
    private val importMessage: MutableState<String?>,
    private val stockLedger: MutableState<List<OperationStockMovementLedgerDto>>
) {
    /**
     * The callback is the only result: null means the save succeeded, and any non-null string is
     * the message to show.
     */
    suspend fun execute() {
        api.saveProduct(request)
            .onSuccess {
                // The edited product is cleared only on success, so a failed save keeps it set.
                editingProduct.value = null
                // The same shared states are passed straight through, so the reload updates
                // whatever the caller reads.
                reloadInventory(
                    scope,
                    api,
                    remoteItems,
                    bootstrapState,
                    reorderSuggestions,
                    stockLedgerError,
                    loadError,
                    remoteProducts,
                    importMessage,
                    stockLedger
                )
                // Runs after the reload call returns. If the error has no message, a fixed text is
                // chosen from the four-language variants instead.
                onFinished(null)
            }
            .onFailure { throwable ->
                onFinished(
                    throwable.message ?: inventoryText(
                        "Не удалось сохранить товар",
                        "Тауарды сақтау мүмкін болмады",
                        "Could not save the product",
                        "Ürün kaydedilemedi"
                    )
                )
            }
    }
}
