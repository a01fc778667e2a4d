/*
 * Sends a previewed CSV import to the server as one bulk save of at most 500 rows, then resets the
 * import flags, requests an inventory reload and writes a summary into the shared import message.
 * Parse errors from the preview, a note about rows past the batch limit and any API failure all go
 * into one error list. The summary reports the file name, how many products the server returned
 * and how many the preview held, followed by a capped list of errors.
 */
package kz.torvelia.core.main_utils.inventory

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.main_utils.inventory.models.data.InventoryItem
import kz.torvelia.core.operations.OperationProductDto
import kz.torvelia.core.operations.OperationReorderSuggestionDto
import kz.torvelia.core.operations.OperationStockMovementLedgerDto
import kz.torvelia.core.operations.OperationsBootstrapCacheState
import kz.torvelia.core.operations.OptioOperationsApi

internal class InventoryImportAction(
    private val preview: InventoryImportPreview,
    private val api: OptioOperationsApi,
    private val importing: MutableState<Boolean>,
    private val pendingImport: MutableState<InventoryImportPreview?>,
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
     * Does not throw on API failure, because the failure becomes an error entry. The import flags
     * are reset on both paths.
     */
    suspend fun execute() {
        // Copies the preview's errors into a new list, so adding batch and API errors leaves the
        // preview unchanged.
        val errors = preview.result.errors.toMutableList()
        // Only the first 500 rows are sent in one batch
        val chunk = preview.result.rows.take(500)
        // With 1200 parsed rows, the chunk holds 500 and the note reports 500 imported and 700
        // remaining. With 500 rows or fewer, no note is added.
        if (preview.result.rows.size > chunk.size) {
            errors += inventoryText(
                "Лимит batch: импортированы первые {imported} строк, ещё {remaining} строк нужно отправить следующей пачкой",
                "Batch шегі: алғашқы {imported} жол импортталды, қалған {remaining} жолды келесі топтамамен жіберу керек",
                "Batch limit: the first {imported} rows were imported; send the remaining {remaining} rows in the next batch",
                "Batch sınırı: ilk {imported} satır içe aktarıldı; kalan {remaining} satırı sonraki grupta gönderin",
                "imported" to chunk.size.toString(),
                "remaining" to (preview.result.rows.size - chunk.size).toString()
            )
        }
        // The imported count is the size of the list the server returns. On failure it is an empty
        // list, so the summary shows 0 imported, and the error is labelled with the row "batch"
        // instead of a row number.
        val imported = api.saveProductsBulk(chunk.map { row -> row.product })
            .getOrElse { throwable ->
                errors += formatText(
                    OptioStringKey.InventoryCsvRowError,
                    "{row}" to "batch",
                    "{message}" to (throwable.message ?: text(OptioStringKey.InventoryCsvApiError))
                )
                emptyList()
            }
        // Both flags are cleared before the reload is requested, whether or not the save
        // succeeded.
        importing.value = false
        pendingImport.value = null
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
        // The summary is assigned after the reload call, overwriting any earlier import message.
        // The total counts the preview's products list, not its rows, so it is not capped at 500.
        importMessage.value = buildString {
            append(
                formatText(
                    OptioStringKey.InventoryCsvImported,
                    "{file}" to preview.fileName,
                    "{imported}" to imported.size.toString(),
                    "{total}" to preview.result.products.size.toString()
                )
            )
            if (errors.isNotEmpty()) {
                append("\n\n")
                // The count covers every collected error, while only the first 10 are listed below
                // it.
                append(formatText(OptioStringKey.InventoryCsvErrors, "{count}" to errors.size.toString()))
                append("\n")
                append(errors.take(10).joinToString("\n"))
            }
        }
    }
}

private fun text(key: OptioStringKey): String = OptioStrings.t(key)

// The pairs name whole tokens, braces included, e.g. "{file}" to the file name.
private fun formatText(key: OptioStringKey, vararg values: Pair<String, String>): String =
    values.fold(text(key)) { text, (token, value) -> text.replace(token, value) }
