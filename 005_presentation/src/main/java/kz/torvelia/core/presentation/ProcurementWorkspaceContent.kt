/*
 * Renders the procurement editor as one scrollable column: an optional error line, then one of
 * four forms chosen by the editor mode string, then a close button. The caller owns all state and
 * passes it in as Compose state holders, so reads here recompose when values change, and writes
 * such as closing flow back to the caller. Each form callback builds an API request from the
 * current warehouse, selected order or selected lot. It hands that request, with a lambda that
 * makes the call, to saveProcurement or generatePdf, along with the shared busy, error, notice,
 * attempt and refresh holders. The busy flag disables the forms and the close button.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

import kz.torvelia.core.export.DocumentPdfAction
import kz.torvelia.core.operations.CreatePurchaseOrderRequest
import kz.torvelia.core.operations.OperationCounterpartyDto
import kz.torvelia.core.operations.OperationCreateMovementDocumentRequest
import kz.torvelia.core.operations.OperationMovementDocumentItemDto
import kz.torvelia.core.operations.OperationProductDto
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.ProductPackagingDto
import kz.torvelia.core.operations.PurchaseOrderDto
import kz.torvelia.core.operations.PurchaseOrderTransitionRequest
import kz.torvelia.core.operations.SaveProductPackagingRequest
import kz.torvelia.core.operations.SelectOrderLotRequest
import kz.torvelia.core.operations.StockLotDto
import kz.torvelia.core.theme.OptioThemeColors

/** Content of the procurement editor; which form is shown depends on [editorState]. */
internal class ProcurementWorkspaceContent(
    private val scope: CoroutineScope,
    private val api: OptioOperationsApi,
    private val errorState: MutableState<String?>,
    private val colors: OptioThemeColors,
    private val editorState: MutableState<String>,
    private val productsState: MutableState<List<OperationProductDto>>,
    private val suppliersState: MutableState<List<OperationCounterpartyDto>>,
    private val packagesState: MutableState<List<ProductPackagingDto>>,
    private val busyState: MutableState<Boolean>,
    private val warehouseState: MutableState<String>,
    private val attemptState: MutableState<Pair<String, String>?>,
    private val noticeState: MutableState<String?>,
    private val refreshState: MutableIntState,
    private val selectedOrderState: MutableState<PurchaseOrderDto?>,
    private val canReceive: Boolean,
    private val canUpdate: Boolean,
    private val showPdf: suspend (DocumentPdfAction, String, ByteArray) -> Boolean,
    private val selectedLotState: MutableState<StockLotDto?>,
    private val canPurchase: Boolean,
    private val canPick: Boolean,
) {
    /**
     * Declaring invoke as an operator lets callers render an instance like a composable function,
     * so it must be called inside composition.
     */
    @Composable
    operator fun invoke() {
        // The column is capped at 650 dp and scrolls beyond that, so a 900 dp form shows 650 dp
        // and scrolls the other 250 dp. Padding follows the scroll modifier, so it scrolls along
        // with the content.
        Column(modifier = Modifier.sizeIn(maxHeight = 650.dp).verticalScroll(rememberScrollState()).padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
            // The error text appears only while the error holder is non-null, and it sits above
            // whichever form is active.
            errorState.value?.apply {
                Text(this, color = colors.danger)
            }
            // A mode string that matches no branch renders no form, leaving only the error line
            // and the close button.
            when (editorState.value) {
                "purchase" -> {
                    // The form is disabled while busy. The warehouse is read inside the create
                    // lambda, so the order goes to the warehouse selected at the moment of
                    // creation.
                    PurchaseEditor(productsState.value, suppliersState.value, packagesState.value, enabled = !busyState.value, onCreate = { supplierId, lines ->
                        val request = CreatePurchaseOrderRequest(idempotencyKey = "", warehouseId = warehouseState.value, supplierId = supplierId, lines = lines)
                        saveProcurement(api, attemptState, noticeState, editorState, refreshState, scope, busyState, errorState, request) { api.createPurchaseOrder(request) }
                    })
                }
                "order" -> {
                    // Inside apply, revision, id, warehouseId, supplierId and number resolve
                    // against the selected order. With no order selected, this mode renders
                    // nothing.
                    selectedOrderState.value?.apply {
                        // A transition sends the order's revision as revisionBefore, and its save
                        // key pairs the order id with the request. A receipt becomes an accepted
                        // GOODS_IN movement for the order's warehouse and supplier. Commercial and
                        // receipt PDFs go through generatePdf, with file names built from the
                        // order number or receipt id. onLinePdf receives the raw download
                        // function.
                        PurchaseDetails(this, packagesState.value, canReceive = canReceive, canUpdate = canUpdate, enabled = !busyState.value, onTransition = { status, reason ->
                            val request = PurchaseOrderTransitionRequest(idempotencyKey = "", status = status, revision = revision, reason = reason)
                            saveProcurement(api, attemptState, noticeState, editorState, refreshState, scope, busyState, errorState, id to request) { api.transitionPurchaseOrder(id, request) }
                        }, onReceipt = { lines ->
                            val request = OperationCreateMovementDocumentRequest(type = "GOODS_IN", status = "ACCEPTED", warehouseId = warehouseId, counterpartyId = supplierId, items = lines)
                            saveProcurement(api, attemptState, noticeState, editorState, refreshState, scope, busyState, errorState, request) { api.createMovementDocument(request) }
                        }, onCommercialPdf = {
                            generatePdf(showPdf, scope, busyState, errorState, it, "optio-purchase-$number.pdf") { api.downloadPurchaseOrderPdf(id) }
                        }, onReceiptPdf = { format, receiptId ->
                            generatePdf(showPdf, scope, busyState, errorState, format, "optio-receipt-$receiptId.pdf") { api.downloadMovementDocumentPdf(receiptId) }
                        }, onLinePdf = api::downloadMovementDocumentPdf)
                    }
                }
                "packaging" -> PackagingEditor(productsState.value, packagesState.value, !busyState.value, onSave = { request: SaveProductPackagingRequest -> saveProcurement(api, attemptState, noticeState, editorState, refreshState, scope, busyState, errorState, request) { api.saveProductPackaging(request) } })
                "lot" -> {
                    // Inside apply, id, warehouseId, supplierId, receiptId, productId, productName
                    // and unitCostTenge come from the selected lot, and no lot means nothing is
                    // rendered.
                    selectedLotState.value?.apply {
                        // Selecting this lot for an order item uses the order id, item id and
                        // request together as the save key. A return is an accepted
                        // GOODS_RETURN_IN movement with a single line for this lot, linked to the
                        // lot's receipt. That line is costed at 0 when the lot has no unit cost.
                        LotDetails(api = api, lot = this, enabled = canPurchase && canReceive, canPick = canPick, canCorrect = !busyState.value, onSelectForOrder = { orderId, itemId, reason ->
                            val request = SelectOrderLotRequest(lotId = id, reason = reason)
                            saveProcurement(api, attemptState, noticeState, editorState, refreshState, scope, busyState, errorState, listOf(orderId, itemId, request)) { api.selectOrderLot(orderId, itemId, request) }
                        }, onReturn = { quantity, reason ->
                            val request = OperationCreateMovementDocumentRequest(type = "GOODS_RETURN_IN", status = "ACCEPTED", warehouseId = warehouseId, counterpartyId = supplierId, sourceReceiptId = receiptId.orEmpty(), comment = reason, items = listOf(OperationMovementDocumentItemDto(productId = productId, productName = productName, quantity = quantity, priceTenge = unitCostTenge ?: 0L, stockLotId = id)))
                            saveProcurement(api, attemptState, noticeState, editorState, refreshState, scope, busyState, errorState, request) { api.createMovementDocument(request) }
                        })
                    }
                }
            }
            // Closing writes a mode that no branch matches. The button is disabled while busy, so
            // the editor stays open while work runs.
            TextButton(onClick = { editorState.value = "" }, enabled = !busyState.value) {
                Text("Закрыть")
            }
        }
    }
}
