/*
 * Renders the footer row of a goods-movement document form and, when save is pressed, validates
 * the form and builds a MovementDocument from it. The form fields are MutableState holders owned
 * by the caller. The save handler reads their current values at click time, so the checks always
 * see the latest input. The first failing check is written into saveAttemptError, which the footer
 * also displays. When every check passes, that state is set to null and the finished document goes
 * to onSave. Document lines come from the view model's cart items, and for returns each line is
 * matched against the items of the selected source receipt.
 */
package kz.torvelia.core.main_utils.goodsMovement

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.main_utils.goodsMovement.models.DocumentStatus
import kz.torvelia.core.main_utils.goodsMovement.models.GoodsMovementState
import kz.torvelia.core.main_utils.goodsMovement.models.MovementDocument
import kz.torvelia.core.main_utils.goodsMovement.models.MovementDocumentLine
import kz.torvelia.core.main_utils.goodsMovement.models.MovementDocumentType
import kz.torvelia.core.main_utils.orders.OrderViewModel
import kz.torvelia.core.operations.OperationMovementDocumentItemDto
import kz.torvelia.core.operations.OperationSalesReceiptDto
import kotlin.math.roundToLong
import kz.torvelia.core.main_utils.orders.components.orderSummaryMoneyText

/**
 * Keeps no state of its own: every MutableState is shared with the caller, so writing
 * saveAttemptError here changes what the caller sees too, and selectedReceipt is the plain value
 * passed in when the item was built.
 */
internal class MovementDocumentFooterItem(
    private val state: GoodsMovementState,
    private val viewModel: OrderViewModel,
    private val operationalScopeMessage: String?,
    private val saveAttemptError: MutableState<String?>,
    private val type: MovementDocumentType,
    private val returnSourcesLoading: MutableState<Boolean>,
    private val sourceReceiptId: MutableState<String>,
    private val selectedReceipt: OperationSalesReceiptDto?,
    private val onSave: (MovementDocument) -> Unit,
    private val documentStatus: MutableState<DocumentStatus>,
    private val operationDate: MutableState<String>,
    private val warehouse: MutableState<String>,
    private val warehouseId: MutableState<String?>,
    private val destinationWarehouseId: MutableState<String?>,
    private val counterpartyId: MutableState<String?>,
    private val counterparty: MutableState<String>,
    private val comment: MutableState<String>,
    private val destinationWarehouse: MutableState<String>,
    private val responsible: MutableState<String>,
    private val stockByWarehouseProduct: MutableState<Map<Pair<String, String>, Double>>,
) {
    /**
     * Declared as an extension on LazyItemScope so the footer can be emitted as an item inside a
     * lazy list.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
            // errorMessage prefers state.documentSaveError over the local validation message, so a
            // save failure reported through state hides a pending check message.
            MovementDocumentFooter(
                totalSum = viewModel.totalSum,
                errorMessage = state.documentSaveError ?: saveAttemptError.value,
                serverScopeMessage = operationalScopeMessage,
                saving = state.documentSaving,
                onSave = {
                    // The first failing check becomes the shown error; no error means the document is saved.
                    saveAttemptError.value =
                        when {
                            // A server scope message blocks saving for every document type and is
                            // checked before anything else.
                            operationalScopeMessage != null -> operationalScopeMessage
                            // The three return checks run in a fixed order: still loading, then no
                            // receipt id, then receipt not resolved. While sources load, the
                            // loading message wins even if no receipt is chosen yet.
                            type == MovementDocumentType.GOODS_RETURN_OUT && returnSourcesLoading.value -> movementText(
                                "Дождитесь загрузки исходных чеков",
                                "Бастапқы чектердің жүктелуін күтіңіз",
                                "Wait for source receipts to load",
                                "Kaynak fişlerin yüklenmesini bekleyin",
                            )
                            type == MovementDocumentType.GOODS_RETURN_OUT && sourceReceiptId.value.isBlank() -> movementText(
                                "Выберите исходный чек продажи",
                                "Бастапқы сату чегін таңдаңыз",
                                "Select the source sales receipt",
                                "Kaynak satış fişini seçin",
                            )
                            // A receipt id can be set while selectedReceipt is still null, for
                            // example before its check finishes. This branch stops a return from
                            // being saved without receipt items to match lines against.
                            type == MovementDocumentType.GOODS_RETURN_OUT && selectedReceipt == null -> movementText(
                                "Дождитесь успешной проверки исходного чека и доступного возврата",
                                "Бастапқы чек сәтті тексерілип, қайтарым қолжетімді болғанша күтіңіз",
                                "Wait until the source receipt is verified and a return is available",
                                "Kaynak fiş doğrulanıp iade kullanılabilir olana kadar bekleyin",
                            )
                            operationDate.value.isBlank() -> movementText(
                                "Укажите дату операции",
                                "Операция күнін көрсетіңіз",
                                "Enter the operation date",
                                "İşlem tarihini girin",
                            )
                            // The display name and the id must both be present, so a typed
                            // warehouse name with a null id still fails here.
                            warehouse.value.isBlank() || warehouseId.value.isNullOrBlank() -> movementText(
                                "Выберите склад",
                                "Қойманы таңдаңыз",
                                "Select a warehouse",
                                "Depo seçin",
                            )
                            // Only destinationWarehouseId is required; the destination name is
                            // copied into the document as it stands.
                            type == MovementDocumentType.INTERNAL_TRANSFER && (destinationWarehouseId.value.isNullOrBlank()) -> movementText(
                                "Выберите склад-получатель",
                                "Алушы қойманы таңдаңыз",
                                "Select a destination warehouse",
                                "Hedef depo seçin",
                            )
                            // By this point both ids are known to be non-blank, because the two
                            // checks above passed. So this compares two real ids, and the same id
                            // on both sides ("W1" and "W1") is rejected.
                            type == MovementDocumentType.INTERNAL_TRANSFER && destinationWarehouseId.value == warehouseId.value -> movementText(
                                "Склад-получатель должен отличаться от склада отправителя",
                                "Алушы қойма жөнелтуші қоймадан өзгеше болуы керек",
                                "The destination warehouse must differ from the source warehouse",
                                "Hedef depo kaynak depodan farklı olmalıdır",
                            )
                            // Returns are exempt even if their type uses the counterparty catalog.
                            // The {counterparty} placeholder is filled with the type's own label
                            // in lowercase.
                            type != MovementDocumentType.GOODS_RETURN_OUT && type.usesCounterpartyCatalog() && counterpartyId.value.isNullOrBlank() -> movementText(
                                "Выберите существующего {counterparty} или создайте нового",
                                "Бар {counterparty} таңдаңыз немесе жаңасын жасаңыз",
                                "Choose an existing {counterparty} or create a new one",
                                "Mevcut bir {counterparty} seçin veya yenisini oluşturun",
                                "counterparty" to type.localizedCounterpartyLabel().lowercase(),
                            )
                            // The empty-cart check comes after all header checks, so a missing
                            // warehouse is reported before an empty cart.
                            viewModel.cartItems.isEmpty() -> movementText(
                                "Добавьте хотя бы один товар",
                                "Кемінде бір тауар қосыңыз",
                                "Add at least one item",
                                "En az bir ürün ekleyin",
                            )
                            // A write-off passes if either the counterparty text or the comment is
                            // filled in; one of the two is enough.
                            type == MovementDocumentType.WRITE_OFF &&
                                counterparty.value.isBlank() &&
                                comment.value.isBlank() -> {
                                movementText(
                                    "Укажите причину списания или комментарий",
                                    "Есептен шығару себебін немесе түсініктемені көрсетіңіз",
                                    "Enter a write-off reason or comment",
                                    "Stok düşüm nedeni veya yorum girin",
                                )
                            }
                            else -> null
                        }
                    if (saveAttemptError.value != null) return@MovementDocumentFooter

                    onSave(
                        MovementDocument(
                            id = "${type.name}-${getPlatformTimeMillis()}",
                            number = generatedNumber(type),
                            warehouseId = warehouseId.value,
                            warehouse = warehouse.value,
                            destinationWarehouseId = destinationWarehouseId.value,
                            destinationWarehouse = destinationWarehouse.value,
                            date = operationDate.value,
                            status = documentStatus.value,
                            type = type,
                            counterpartyId = counterpartyId.value,
                            counterparty = counterparty.value.ifBlank { responsible.value },
                            sourceReceiptId = sourceReceiptId.value,
                            sourceReceiptNumber = selectedReceipt?.receiptNumber.orEmpty(),
                            amount = "${movementMoneyText(viewModel.totalSum)} ₸",
                            comment = comment.value,
                            createdAt = getPlatformTimeMillis(),
                            items = viewModel.cartItems.map { line ->
                                val expectedQuantity = when (type) {
                                    // For inventory, the expected quantity is looked up by the
                                    // pair (source warehouse id, product id). If there is no
                                    // entry, it falls back to the product's totalStock. Every
                                    // other type uses 0.0, so its delta equals the entered
                                    // quantity. Example: stock 5.0 and entered quantity 3.0 give a
                                    // delta of -2.0.
                                    MovementDocumentType.INVENTORY -> stockByWarehouseProduct
                                        .value[warehouseId.value.orEmpty() to line.product.id]
                                        ?: line.product.totalStock
                                    else -> 0.0
                                }
                                val actualQuantity = when (type) {
                                    MovementDocumentType.INVENTORY -> line.quantity
                                    else -> line.quantity
                                }
                                // The first receipt item whose returnCatalogKey equals the cart
                                // product id is used. With no selected receipt the list is empty,
                                // sourceLine is null, and the line keeps the cart product's own id
                                // and an empty source line id.
                                val sourceLine: OperationMovementDocumentItemDto? = selectedReceipt?.items.orEmpty()
                                    .firstOrNull { sourceItem -> sourceItem.returnCatalogKey() == line.product.id }
                                // The wholesale price is rounded to whole tenge before the line
                                // total is computed. So 1249.5 becomes 1250, and the total uses
                                // 1250, not the unrounded price. roundToLong throws if the price
                                // is NaN.
                                val priceTenge = line.product.wholesalePrice.roundToLong()

                                // productId takes the matched receipt item's product id when there
                                // is one, while the name and barcode always come from the cart
                                // product.
                                MovementDocumentLine(
                                    sourceReceiptItemId = sourceLine?.id.orEmpty(),
                                    productId = sourceLine?.productId ?: line.product.id,
                                    productName = line.product.name,
                                    quantity = line.quantity,
                                    priceTenge = priceTenge,
                                    amountTenge = movementLineAmountTenge(line.quantity, priceTenge),
                                    expectedQuantity = expectedQuantity,
                                    actualQuantity = actualQuantity,
                                    discrepancyQuantity = actualQuantity - expectedQuantity,
                                    barcode = line.product.barcode,
                                )
                            },
                        )
                    )
                },
            )
    }
}

/** Document totals are shown rounded and grouped by thousands, as in the order screens. */
internal fun movementMoneyText(value: Double): String = value.orderSummaryMoneyText()
