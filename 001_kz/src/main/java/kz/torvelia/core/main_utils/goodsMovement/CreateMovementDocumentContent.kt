/*
 * Renders the body of the form that creates a goods-movement document, and the fields change with
 * the document type. For GOODS_RETURN_OUT the user first picks a source sales receipt, which fills
 * the counterparty and warehouse; those two fields are then shown read-only. For other types the
 * user picks the counterparty and warehouse directly, and INTERNAL_TRANSFER adds a destination
 * warehouse. The caller passes in every value as a MutableState, and this composable only reads
 * and writes those holders. For return sources it only sets returnSourcesLoading and increments
 * returnSourcesRefresh; it never fetches anything itself.
 */
package kz.torvelia.core.main_utils.goodsMovement

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.main_utils.goodsMovement.models.MovementDocumentType
import kz.torvelia.core.main_utils.orders.FloatingDropdown
import kz.torvelia.core.main_utils.orders.LabelText
import kz.torvelia.core.main_utils.orders.OrderViewModel
import kz.torvelia.core.operations.OperationCounterpartyDto
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OperationSalesReceiptDto
import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.theme.OptioThemeColors

/**
 * Each picked entity has a label holder and an id holder, and the callbacks below always write
 * them together. The option lists are plain label strings, so every selection is turned back into
 * a DTO by comparing labels. If an option string matches no DTO, the DTO is null and the id stays
 * null or empty. For a receipt, the linked counterparty and warehouse are also cleared.
 */
@Composable
internal fun CreateMovementDocumentContent(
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
) {
    // Lays the fields out top to bottom in a fixed order, 8 dp apart: date, source receipt for
    // returns, counterparty, warehouse, then destination for transfers.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        LabelText(movementText("Дата создания", "Жасалған күні", "Created on", "Oluşturma tarihi"))
        ReadOnlyDisplayField(documentDate)

        // Only outgoing returns are tied to an existing sales receipt, so only they show this
        // picker.
        if (type == MovementDocumentType.GOODS_RETURN_OUT) {
            LabelText(movementText("Исходный чек *", "Бастапқы чек *", "Source receipt *", "Kaynak fiş *"))
            val selectedSourceReceipt = sourceReceiptLabel.value
            // The first matching branch wins. If loading is true, the loading text shows even when
            // returnableReceipts is empty. The search hint appears only once loading is false and
            // the list is empty.
            val receiptPlaceholder = when {
                returnSourcesLoading.value -> movementText(
                    "Загружаю чеки…",
                    "Чектер жүктелуде…",
                    "Loading receipts…",
                    "Fişler yükleniyor…",
                )
                returnableReceipts.isEmpty() -> movementText(
                    "Введите номер или название товара для поиска чека",
                    "Чекті табу үшін нөмірді немесе тауар атауын енгізіңіз",
                    "Enter a number or product name to find a receipt",
                    "Fiş bulmak için numara veya ürün adı girin",
                )
                else -> movementText(
                    "Выберите чек продажи…",
                    "Сату чегін таңдаңыз…",
                    "Select a sales receipt…",
                    "Satış fişi seçin…",
                )
            }
            // Typing makes the text a search query. It marks loading, clears the receipt id and
            // detail, clears the linked counterparty and warehouse, and empties the cart, so
            // nothing from a receipt chosen earlier survives. Selecting looks up the receipt whose
            // returnReceiptLabel equals the label and copies its id, warehouse and customer. A
            // blank customer name becomes the retail-buyer text, but a null name gives an empty
            // string. The label is rebuilt from the receipt, so an unmatched label leaves every
            // field empty. The cart is cleared on both paths.
            FloatingDropdown(
                value = selectedSourceReceipt,
                onValueChange = { query ->
                    sourceReceiptLabel.value = query
                    sourceReceiptId.value = ""
                    returnSourceDetail.value = null
                    returnSourcesLoading.value = true
                    counterpartyId.value = null
                    counterparty.value = ""
                    warehouseId.value = null
                    warehouse.value = ""
                    viewModel.clearCart()
                    saveAttemptError.value = null
                },
                placeholder = receiptPlaceholder,
                items = receiptOptions,
                onSelect = { label ->
                    val receipt = returnableReceipts.firstOrNull { returnReceiptLabel(it) == label }
                    sourceReceiptId.value = receipt?.id.orEmpty()
                    returnSourceDetail.value = null
                    returnSourcesLoading.value = true
                    sourceReceiptLabel.value = receipt?.let(::returnReceiptLabel).orEmpty()
                    warehouseId.value = receipt?.warehouseId
                    warehouse.value = receipt?.warehouseName.orEmpty()
                    counterpartyId.value = receipt?.customerId
                    counterparty.value = receipt?.customerName?.let { name ->
                        name.ifBlank { "Розничный покупатель" }
                    }.orEmpty()
                    viewModel.clearCart()
                    saveAttemptError.value = null
                },
            )
            // The error row appears only while returnSourcesError is non-null; this composable
            // never clears that value itself.
            returnSourcesError.value?.let { msg ->
                MovementInlineError(msg)
                if (returnSourcesRetryable.value) {
                    // Retry sets loading, drops the current detail and increments the refresh
                    // counter, for example from 0 to 1. A change in that counter is the only
                    // reload signal sent from here.
                    TextButton(
                        onClick = {
                            returnSourcesLoading.value = true
                            returnSourceDetail.value = null
                            returnSourcesRefresh.value += 1
                        },
                        enabled = !returnSourcesLoading.value,
                    ) {
                        Text(
                            movementText(
                                "Повторить",
                                "Қайта көру",
                                "Retry",
                                "Yeniden dene",
                            ),
                        )
                    }
                }
            }
        }

        // The asterisk marks the field as required; the wording of the label depends on the type.
        LabelText(type.localizedCounterpartyLabel() + " *")
        if (type == MovementDocumentType.GOODS_RETURN_OUT) {
            // For returns the counterparty comes only from the receipt. While it is blank, the
            // read-only field shows a hint instead of an empty box.
            val linkedCounterparty = counterparty.value.ifBlank {
                movementText(
                    "Сначала выберите исходный чек",
                    "Алдымен бастапқы чекті таңдаңыз",
                    "Select the source receipt first",
                    "Önce kaynak fişi seçin",
                )
            }
            ReadOnlyDisplayField(value = linkedCounterparty)
        } else {
            // On every keystroke, resolveMovementCounterpartyId runs over remoteCounterparties, so
            // the id can be set without a pick from the list. Picking an option stores the DTO's
            // bare name when one matches the label, or the label itself when none does.
            FloatingDropdown(
                value = counterparty.value,
                onValueChange = { text ->
                    counterparty.value = text
                    counterpartyId.value = resolveMovementCounterpartyId(
                        rawValue = text,
                        counterparties = remoteCounterparties.value,
                    )
                    if (!counterpartyId.value.isNullOrBlank()) {
                        // A stale save error is cleared only once the typed text resolves to a
                        // non-blank id. Partial typing leaves the error in place.
                        saveAttemptError.value = null
                    }
                },
                items = counterparties,
                onSelect = { selectedLabel ->
                    val dto = remoteCounterparties.value.firstOrNull { displayLabel(it) == selectedLabel }
                    counterparty.value = dto?.name ?: selectedLabel
                    counterpartyId.value = resolveMovementCounterpartyId(
                        rawValue = selectedLabel,
                        counterparties = remoteCounterparties.value,
                    )
                    saveAttemptError.value = null
                },
                placeholder = movementText(
                    "Найдите и выберите...",
                    "Табыңыз және таңдаңыз...",
                    "Find and select...",
                    "Bulun ve seçin...",
                ),
            )
        }

        // Creating a counterparty inline is offered only for types that use the counterparty
        // catalog, and never for returns, whose counterparty is locked to the receipt.
        if (type.usesCounterpartyCatalog() && type != MovementDocumentType.GOODS_RETURN_OUT) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The click only sets isCreatingCounterparty. The button stays disabled while a
                // save is running, so a second create cannot start.
                OutlinedButton(
                    onClick = { isCreatingCounterparty.value = true },
                    enabled = !inlineCounterpartySaving.value,
                    shape = RoundedCornerShape(8.dp),
                ) {
                    MovementDocumentButtonContent(type = type)
                }
                // Shows the saving indicator next to the button only for as long as the save flag
                // is true.
                if (inlineCounterpartySaving.value) {
                    Text(
                        text = movementText(
                            "Сохраняю...",
                            "Сақталуда...",
                            "Saving...",
                            "Kaydediliyor...",
                        ),
                        color = colors.textSecondary,
                        fontSize = 12.sp,
                    )
                }
            }
            // Shown in red only while an inline-create error is present.
            inlineCounterpartyError.value?.let { msg ->
                Text(text = msg, color = Color(0xFFEF4444), fontSize = 12.sp)
            }
        }

        LabelText(movementText("Склад *", "Қойма *", "Warehouse *", "Depo *"))

        // For returns the warehouse is fixed by the receipt. A placeholder explains this until the
        // receipt fills it in.
        if (type == MovementDocumentType.GOODS_RETURN_OUT) {
            val linkedWarehouse = warehouse.value.ifBlank {
                movementText(
                    "Определяется исходным чеком",
                    "Бастапқы чек бойынша анықталады",
                    "Determined by the source receipt",
                    "Kaynak fişe göre belirlenir",
                )
            }
            ReadOnlyDisplayField(value = linkedWarehouse)
        } else {
            // Typed text matches a warehouse by display label or by bare name, and the first match
            // sets the id. With no match the id becomes null. A selection matches by display label
            // only and stores the bare name.
            FloatingDropdown(
                value = warehouse.value,
                onValueChange = { text ->
                    warehouse.value = text
                    val dto = warehouses.value.firstOrNull { displayLabel(it) == text || it.name == text }
                    warehouseId.value = dto?.id
                },
                items = warehouseOptions,
                onSelect = { selectedLabel ->
                    val selectedWarehouse = warehouses.value.firstOrNull { displayLabel(it) == selectedLabel }
                    warehouse.value = selectedWarehouse?.name ?: selectedLabel
                    warehouseId.value = selectedWarehouse?.id
                    if (destinationWarehouseId.value == warehouseId.value) {
                        destinationWarehouseId.value = null
                        destinationWarehouse.value = ""
                    }
                },
                placeholder = movementText(
                    "Выберите склад...",
                    "Қойманы таңдаңыз...",
                    "Select a warehouse...",
                    "Depo seçin...",
                ),
            )
        }

        // Only internal transfers have a second warehouse to move stock into.
        if (type == MovementDocumentType.INTERNAL_TRANSFER) {
            LabelText(
                movementText(
                    "Склад-получатель *",
                    "Алушы қойма *",
                    "Destination warehouse *",
                    "Hedef depo *",
                ),
            )
            // Works like the source warehouse dropdown but writes only the destination holders.
            // The options come from destinationWarehouseOptions, a separate list supplied by the
            // caller, so its entries can differ from the source options.
            FloatingDropdown(
                value = destinationWarehouse.value,
                onValueChange = { text ->
                    destinationWarehouse.value = text
                    val dto = warehouses.value.firstOrNull { displayLabel(it) == text || it.name == text }
                    destinationWarehouseId.value = dto?.id
                },
                items = destinationWarehouseOptions,
                onSelect = { selectedLabel ->
                    val selectedWarehouse = warehouses.value.firstOrNull { displayLabel(it) == selectedLabel }
                    destinationWarehouse.value = selectedWarehouse?.name ?: selectedLabel
                    destinationWarehouseId.value = selectedWarehouse?.id
                },
                placeholder = movementText(
                    "Выберите склад-получатель...",
                    "Алушы қойманы таңдаңыз...",
                    "Select a destination warehouse...",
                    "Hedef depo seçin...",
                ),
            )
        }
    }
}
