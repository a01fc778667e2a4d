/*
 * Builds the "General" block of the goods movement creation form as the content of one lazy list
 * item. It opens a titled MovementCreateSection and lays its content out with
 * ResponsiveTwoColumns. The leading column is filled by movementFormFields and the trailing column
 * by movementSummaryFields. The function keeps no state of its own. Every MutableState it receives
 * is owned by the caller and handed on unchanged, so any value the child fields write lands
 * directly in the caller's state and is seen by the rest of the screen on the next recomposition.
 */
package kz.torvelia.core.main_utils.goodsMovement

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kz.torvelia.core.main_utils.goodsMovement.models.DocumentStatus
import kz.torvelia.core.main_utils.goodsMovement.models.MovementDocumentType
import kz.torvelia.core.main_utils.orders.OrderViewModel
import kz.torvelia.core.operations.OperationCounterpartyDto
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OperationSalesReceiptDto
import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.theme.OptioThemeColors

/**
 * Declared as an extension on LazyItemScope, so it can only be called from inside an item block of
 * a lazy list. The plain lists and strings serve as read-only input such as option labels and the
 * document date. Each MutableState is passed by reference, so the child fields can both read it
 * and replace its value.
 */
@Composable
internal fun LazyItemScope.GeneralSection(
    documentDate: String,
    type: MovementDocumentType,
    returnableReceipts: List<OperationSalesReceiptDto>,
    sourceReceiptLabel: MutableState<String>,
    sourceReceiptId: MutableState<String>,
    returnSourceDetail: MutableState<OperationMovementDocumentDto?>,
    returnSourcesLoading: MutableState<Boolean>,
    viewModel: OrderViewModel,
    saveAttemptError: MutableState<String?>,
    receiptOptions: List<String>,
    counterparties: List<String>,
    warehouseOptions: List<String>,
    destinationWarehouseOptions: List<String>,
    counterpartyId: MutableState<String?>,
    counterparty: MutableState<String>,
    warehouseId: MutableState<String?>,
    warehouse: MutableState<String>,
    returnSourcesError: MutableState<String?>,
    returnSourcesRefresh: MutableState<Int>,
    returnSourcesRetryable: MutableState<Boolean>,
    remoteCounterparties: MutableState<List<OperationCounterpartyDto>>,
    colors: OptioThemeColors,
    inlineCounterpartySaving: MutableState<Boolean>,
    isCreatingCounterparty: MutableState<Boolean>,
    inlineCounterpartyError: MutableState<String?>,
    warehouses: MutableState<List<OperationWarehouseDto>>,
    destinationWarehouseId: MutableState<String?>,
    destinationWarehouse: MutableState<String>,
    documentStatus: MutableState<DocumentStatus>,
    operationDate: MutableState<String>,
    responsible: MutableState<String>,
    comment: MutableState<String>
) {
    // The section title is given to movementText in Russian, Kazakh, English and Turkish, and the
    // string it returns becomes the heading shown above both columns.
    MovementCreateSection(
        title = movementText(
            ru = "Основное",
            kk = "Негізгі",
            en = "General",
            tr = "Genel"
        )
    ) {
        // The arguments are split between the two columns. The leading side gets the document
        // type, the receipt, counterparty and warehouse options and ids, the return-source
        // loading, error, refresh and retry state, the inline counterparty-creation flags and the
        // view model. The trailing side gets only status, operation date, responsible and comment.
        // Adding a field to either column means adding a parameter to this function and forwarding
        // it to the matching call below.
        ResponsiveTwoColumns(
            leading = {
                CreateMovementDocumentContent(
                    documentDate = documentDate,
                    type = type,
                    returnableReceipts = returnableReceipts,
                    sourceReceiptLabel = sourceReceiptLabel,
                    sourceReceiptId = sourceReceiptId,
                    returnSourceDetail = returnSourceDetail,
                    returnSourcesLoading = returnSourcesLoading,
                    viewModel = viewModel,
                    saveAttemptError = saveAttemptError,
                    receiptOptions = receiptOptions,
                    counterparties = counterparties,
                    warehouseOptions = warehouseOptions,
                    destinationWarehouseOptions = destinationWarehouseOptions,
                    counterpartyId = counterpartyId,
                    counterparty = counterparty,
                    warehouseId = warehouseId,
                    warehouse = warehouse,
                    returnSourcesError = returnSourcesError,
                    returnSourcesRefresh = returnSourcesRefresh,
                    returnSourcesRetryable = returnSourcesRetryable,
                    remoteCounterparties = remoteCounterparties,
                    colors = colors,
                    inlineCounterpartySaving = inlineCounterpartySaving,
                    isCreatingCounterparty = isCreatingCounterparty,
                    inlineCounterpartyError = inlineCounterpartyError,
                    warehouses = warehouses,
                    destinationWarehouseId = destinationWarehouseId,
                    destinationWarehouse = destinationWarehouse
                )
            },
            trailing = {
                CreateMovementDocumentFormContent(
                    documentStatus = documentStatus,
                    operationDate = operationDate,
                    responsible = responsible,
                    comment = comment
                )()
            }
        )
    }
}
