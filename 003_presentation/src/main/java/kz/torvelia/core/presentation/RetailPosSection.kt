/*
 * The POS of the retail workspace (menu id "sales"): the cashier shift (open, cash in and out,
 * close with the counted cash), the catalogue with search and barcode scan, fast buttons and
 * cross-sell, and the cart with its price mode, line prices and payment (cash with tender and
 * change, card confirmed on the external terminal, Kaspi QR, or mixed). The cart lives in
 * RetailPosDraftState and is kept on disk; a sale is sent as a stored attempt, so an attempt cut
 * off by the network is sent again with the same idempotency key until the backend settles it.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.launch
import kz.torvelia.auth.api.KaspiQrPaymentDto
import kz.torvelia.core.access.hasOptioPermission
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.operations.OfflineSyncQueue
import kz.torvelia.core.operations.OperationCreateCashOperationRequest
import kz.torvelia.core.operations.OperationCreateSalesReceiptRequest
import kz.torvelia.core.operations.OperationMovementDocumentItemDto
import kz.torvelia.core.operations.OperationOpenCashierShiftRequest
import kz.torvelia.core.operations.OperationRetailPriceMode
import kz.torvelia.core.operations.OperationSalesPaymentPartDto
import kz.torvelia.core.operations.OperationSalesReceiptDto
import kz.torvelia.core.operations.shouldQueueCashOperationForRetry
import kz.torvelia.core.operations.usesKaspiPayment

@Composable
internal fun RetailPosSection(ctx: RetailSectionContext) {
    val state = ctx.state
    // The key combines a fixed prefix with the branch context key, so each branch context gets its
    // own cart draft. RetailPosDrafts caches drafts under this same key.
    val draftKey = "retail-pos|${ctx.branchContextKey}"
    // This is remembered per key, so switching the branch context fetches that context's draft.
    // Asking again with the same key returns the same cached instance, because RetailPosDrafts.get
    // builds a draft only on the first request for a key.
    val draftState = remember(draftKey) { RetailPosDrafts.get(draftKey, state.message) }
    // Keyed only on the draft instance, so the permission is pushed once per draft. A profile
    // change that keeps the same draft does not rerun this effect.
    LaunchedEffect(draftState) {
        draftState.updatePriceOverridePermission(ctx.profile.hasOptioPermission(RETAIL_PRICE_OVERRIDE_PERMISSION))
    }
    // This is a snapshot copy of the product list. It serves as an effect key, and keys are
    // compared with equals, so only a change in the list's contents restarts the sync. A new list
    // with equal items does not.
    val catalog = state.products.toList()
    // The loading flags are passed as lambdas, so the sync reads their values at the moment it
    // checks them rather than the values captured at launch. Its messages go to the shared message
    // state.
    LaunchedEffect(draftState, catalog, state.productsLoading.value) {
        draftState.syncReceiptDraft(catalog, { state.productsLoading.value }, { state.shiftLoading.value }) { state.message.value = it }
    }
    // The screen-local state is remembered under the draft key, so search text and payment inputs
    // reset when the branch context changes. Unlike the draft, this state is not stored on disk.
    val pos = remember(draftKey) { RetailPosState() }
    // An attempt left pending by a lost answer is sent again once, with its own idempotency key.
    LaunchedEffect(draftState, state.productsLoading.value) {
        // The effect reruns when the draft or the products-loading flag changes. The pending
        // attempt is resent only after products finish loading and while no sale is being sent.
        // submitRetailSale checks the submitting flag again as well.
        val pending = draftState.pendingSaleAttempt
        if (pending != null && !state.productsLoading.value && !state.saleSubmitting.value) submitRetailSale(ctx, draftState, pos, pending)
    }
    // The effects above are registered before this check, so the draft is loaded and synced even
    // for a user who can't sell. Only the selling UI is withheld.
    if (!ctx.access.canSell) {
        Text(localizedUiText("Нет права на продажи", "Сату құқығы жоқ", "No permission to sell", "Satış izni yok"), Modifier.padding(24.dp))
        return
    }
    // Two independently scrolling columns: shift and catalogue on the left, at weight 1.1, and the
    // cart on the right, at weight 1. The left column is therefore slightly wider.
    Row(Modifier.fillMaxSize().padding(8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        Column(Modifier.weight(1.1f).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            RetailShiftPanel(ctx, draftState)
            RetailCatalogPanel(ctx, draftState, pos)
        }
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            RetailCartPanel(ctx, draftState, pos)
        }
    }
    // Both callbacks only clear completedSale. The cart was already emptied by submitRetailSale
    // before this sale was set, so closing the receipt has nothing else to undo.
    pos.completedSale.value?.let { sale ->
        RetailElectronicReceipt(
            sale = sale,
            onClose = { pos.completedSale.value = null },
            onNext = { pos.completedSale.value = null },
            printerResult = pos.printerResult.value,
        )
    }
    // The pay button sets this flag when the built request uses Kaspi. The dialog clears it on
    // dismiss or after Kaspi confirms the payment.
    if (pos.kaspiDialog.value) RetailKaspiDialog(ctx, draftState, pos)
}

/**
 * One draft state per context key, shared by the POS and the sales history: both write the one
 * stored snapshot (cart, pending attempts, return draft), so they must not hold two copies.
 */
internal object RetailPosDrafts {
    /**
     * Drafts are keyed by context key and guarded by synchronizing on the map itself. No entry is
     * removed here, so a draft stays cached for the life of the process.
     */
    private val states = HashMap<String, RetailPosDraftState>()

    /**
     * getOrPut loads the stored snapshot and shows the migration notice only on the first request
     * for a key. The storage-failure callback keeps writing into the message state passed on that
     * first call, even if later callers pass a different one.
     */
    fun get(key: String, message: MutableState<String>): RetailPosDraftState = synchronized(states) {
        states.getOrPut(key) {
            val load = loadRetailSaleDraftWithLegacyMigration(key, emptyList())
            showReceiptDraftMigrationNotice(load, message)
            RetailPosDraftState(key, initialSnapshot = load.snapshot, onStorageFailure = {
                message.value = localizedUiText("Не удалось сохранить черновик чека", "Чек жобасы сақталмады", "The receipt draft could not be saved", "Fiş taslağı kaydedilemedi")
            })
        }
    }
}

/** The POS screen's own state: search, payment inputs, the Kaspi payment, the last finished sale. */
internal class RetailPosState {
    /**
     * Search text of the catalogue field. Editing it resets the keyboard highlight to -1.
     */
    val query = mutableStateOf("")
    /**
     * Index into the keyboard-selectable products. -1 means nothing is highlighted, which is also
     * the floor the Up key clamps to.
     */
    val highlighted = mutableStateOf(-1)
    val scanFeedback = mutableStateOf<RetailScanFeedback?>(null)
    /**
     * How many matching products the catalogue window shows. It starts at 24 and grows by 24 with
     * each "show more".
     */
    val visibleLimit = mutableStateOf(24)
    /**
     * One of "CASH", "CARD", "KASPI_QR" or "MIXED", as offered by the payment chips.
     */
    val payment = mutableStateOf("CASH")
    /**
     * Raw text of the cash tendered. It is read with toLongOrNull, so blank or unparseable text
     * counts as 0 in validation.
     */
    val cashReceived = mutableStateOf("")
    /**
     * The card, Kaspi and cash parts hold raw text for a mixed payment. paymentParts turns them
     * into parts and drops blank, unparseable or zero entries.
     */
    val cardPart = mutableStateOf("")
    val kaspiPart = mutableStateOf("")
    val cashPart = mutableStateOf("")
    /**
     * Holds the approval key the card checkbox was ticked for. The card counts as approved only
     * while this equals the key computed from the current method, cashier, amount, parts and
     * lines. Changing any of them unticks the box without touching this value.
     */
    val externalCardApprovalKey = mutableStateOf("")
    val paymentMessage = mutableStateOf<String?>(null)
    val showClearConfirmation = mutableStateOf(false)
    /**
     * The last line removed from the cart, kept so the Undo button can add it back with the same
     * quantity.
     */
    val recentlyRemovedLine = mutableStateOf<RetailCartLine?>(null)
    val qrPayload = mutableStateOf("")
    /**
     * The Kaspi QR payment created by the dialog. Its id is what the confirmation checks and what
     * is passed on as the verified payment id.
     */
    val activeKaspiPayment = mutableStateOf<KaspiQrPaymentDto?>(null)
    val paymentStatus = mutableStateOf<String?>(null)
    val kaspiDialog = mutableStateOf(false)
    val editingLine = mutableStateOf<RetailCartLine?>(null)
    /**
     * Set only when the backend posted a receipt. While it is non-null the electronic receipt is
     * shown.
     */
    val completedSale = mutableStateOf<RetailSale?>(null)
    val printerResult = mutableStateOf<PrintResult?>(null)
    /**
     * Cash validation captured when Pay is pressed. submitRetailSale reads its change to show a
     * snackbar after a posted sale.
     */
    val lastTender = mutableStateOf<RetailCashTender?>(null)

    /** The non-zero parts of a mixed payment; a single method has none. */
    fun paymentParts(): List<OperationSalesPaymentPartDto> = if (payment.value != "MIXED") emptyList() else listOf("CASH" to cashPart, "CARD" to cardPart, "KASPI_QR" to kaspiPart)
        .mapNotNull { (method, text) -> text.value.toLongOrNull()?.takeIf { it != 0L }?.let { OperationSalesPaymentPartDto(method, it) } }
}

/** Empties the cart and every payment input; a pending sale keeps the cart. */
internal fun clearReceipt(
    draftState: RetailPosDraftState,
    paymentMessage: MutableState<String?>,
    showClearConfirmation: MutableState<Boolean>,
    recentlyRemovedLine: MutableState<RetailCartLine?>,
    cashReceived: MutableState<String>,
    externalCardApprovalKey: MutableState<String>,
    qrPayload: MutableState<String>,
    activeKaspiPayment: MutableState<KaspiQrPaymentDto?>,
    paymentStatus: MutableState<String?>,
) {
    // The confirmation dialog closes first, so it is gone even when the draft refuses to clear.
    showClearConfirmation.value = false
    // A false result means a sale attempt is pending. In that case every payment input below is
    // left as it was and only the message is set.
    if (!draftState.clear()) {
        paymentMessage.value = localizedUiText(
            "Корзину нельзя очистить, пока чек ожидает ответа", "Чек жауап күтіп тұрғанда себетті тазалау мүмкін емес",
            "The cart can't be cleared while a receipt awaits its answer", "Fiş yanıt beklerken sepet temizlenemez",
        )
        return
    }
    // Dropping the undo line keeps Undo from re-adding a removed product to the freshly emptied
    // cart. Payment method and the mixed-payment parts are not among the parameters, so they
    // survive a clear.
    recentlyRemovedLine.value = null
    cashReceived.value = ""
    externalCardApprovalKey.value = ""
    qrPayload.value = ""
    activeKaspiPayment.value = null
    paymentStatus.value = null
    paymentMessage.value = null
}

/** The cart's lines and the quantities per unit ("3 шт, 1,5 кг"). */
internal fun RetailPosDraftState.cartSummary(): RetailCartSummary = RetailCartSummary(
    lineCount = lineCount,
    quantitiesByUnit = lines.groupBy { it.product.unit }.map { (unit, lines) -> RetailCartQuantityGroup(unit, lines.sumOf { it.quantityMilli }) },
)

/** Products often bought together with the cart's products, from the sales already made. */
internal fun retailCrossSell(cart: List<RetailCartLine>, sales: List<RetailSale>, products: List<RetailProduct>): List<RetailCrossSellSuggestion> {
    // Only cart lines with a product id take part; lines without one are ignored.
    val inCart = cart.mapNotNull { it.product.id }.toSet()
    // An empty cart, or one whose products all lack ids, gets no suggestions and skips scanning
    // the sales.
    if (inCart.isEmpty()) return emptyList()
    // Scoring works like this. Every past sale sharing at least one product with the cart adds 1.0
    // to each of its other products. Items become a set, so a product counts once per sale.
    // Example: cart {A} with sales {A,B}, {A,B,C} and {B,C} gives B=2 and C=1. The third sale is
    // skipped because it has no A.
    val scores = HashMap<String, Double>()
    sales.map { sale -> sale.items.mapNotNull { it.productId }.toSet() }.filter { ids -> ids.any { it in inCart } }.forEach { ids ->
        (ids - inCart).forEach { scores.merge(it, 1.0, Double::plus) }
    }
    // Ids missing from the catalogue or with no available stock are dropped. The rest are sorted
    // by score, highest first, and cut to 4. Ties keep the hash map's iteration order, because the
    // sort is stable.
    return scores.mapNotNull { (id, score) ->
        products.firstOrNull { it.id == id && it.availableMilli > 0 }?.let {
            RetailCrossSellSuggestion(it, score, localizedUiText("Часто берут вместе", "Бірге жиі алады", "Often bought together", "Sıkça birlikte alınır"))
        }
    }.sortedByDescending { it.score }.take(4)
}

/** The words shown after a cart change. */
private fun cartFeedback(result: RetailCartMutationResult, product: RetailProduct): RetailScanFeedback = when (result) {
    // These three results are successes, so the feedback is not flagged as an error.
    RetailCartMutationResult.ADDED, RetailCartMutationResult.INCREMENTED, RetailCartMutationResult.UPDATED ->
        RetailScanFeedback(localizedUiText("В чеке: ", "Чекте: ", "In the receipt: ", "Fişte: ") + product.name, false)
    // Out-of-stock and stock-limit feedback name the product. The stock-limit text also shows the
    // available amount and unit.
    RetailCartMutationResult.OUT_OF_STOCK -> RetailScanFeedback(localizedUiText("Нет остатка: ", "Қалдық жоқ: ", "Out of stock: ", "Stokta yok: ") + product.name, true)
    RetailCartMutationResult.STOCK_LIMIT -> RetailScanFeedback(
        localizedUiText("Недостаточно остатка: ", "Қалдық жеткіліксіз: ", "Insufficient stock: ", "Stok yetersiz: ") + product.name + " (${product.availableText} ${product.unit})", true,
    )
    // The draft refuses cart changes while a sale attempt awaits its answer.
    RetailCartMutationResult.SALE_PENDING -> RetailScanFeedback(
        localizedUiText("Сначала завершите ожидающий чек", "Алдымен күтудегі чекті аяқтаңыз", "Finish the pending receipt first", "Önce bekleyen fişi tamamlayın"), true,
    )
    else -> RetailScanFeedback(localizedUiText("Количество не изменено", "Саны өзгермеді", "Quantity unchanged", "Miktar değişmedi"), true)
}

/**
 * Shift header and controls. With no shift it offers opening with a cash amount. With an open
 * shift it offers cash in and out, closing with the counted cash, and the shift's receipt list.
 * After a close it shows the closed shift's totals.
 */
@Composable
private fun RetailShiftPanel(ctx: RetailSectionContext, draftState: RetailPosDraftState) {
    val state = ctx.state
    val shift = state.shift.value
    // The three amount fields are panel-local text. They are remembered without keys, so they
    // survive recomposition but not leaving the panel.
    val opening = remember { mutableStateOf("") }
    val cashAmount = remember { mutableStateOf("") }
    val counted = remember { mutableStateOf("") }
    val showReceipts = remember { mutableStateOf(false) }
    // The id of the shift this panel just asked to close, used to fetch its totals once the shift
    // state turns null.
    val closedShiftId = remember { mutableStateOf<String?>(null) }
    val summary = remember { mutableStateOf<RetailShiftSummary?>(null) }
    // The close action is built once per state object. It receives the shift, loading, sales and
    // message states it updates, together with the API, the scope and the branch context.
    val closeAction = remember(state) {
        CloseCashierShiftAction(
            ctx.branchContextKey, state.shiftLoadGeneration, ctx.scope, state.shift, state.message, state.shiftLoading, state.shiftConfirmed,
            state.shiftLoadJob, ctx.api, ctx.latestBranchContext, state.snackbar, state.salesLoadGeneration, state.salesLoadJob,
            state.retryRetailData, state.salesLoading, state.sales,
        )
    }
    // This reruns when the closed id or the current shift changes. It fetches only after a close
    // was requested and no shift is open. Up to 500 receipts of that shift are summarized. A
    // failed fetch leaves the summary null.
    LaunchedEffect(closedShiftId.value, shift) {
        val closed = closedShiftId.value
        if (closed != null && shift == null) summary.value = ctx.api.listSalesReceipts(shiftId = closed, limit = 500).getOrNull()?.toRetailShiftSummary()
    }
    RetailCard {
        // While the shift is unconfirmed the panel says it is checking. Opening stays disabled
        // until the shift is confirmed.
        if (shift == null) {
            Text(
                if (state.shiftConfirmed.value) localizedUiText("Смена не открыта", "Ауысым ашылмаған", "No shift is open", "Vardiya açık değil")
                else localizedUiText("Проверяем смену…", "Ауысым тексерілуде…", "Checking the shift…", "Vardiya kontrol ediliyor…"),
                fontWeight = FontWeight.SemiBold, color = retailTextPrimary(),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                MoneyField(opening, localizedUiText("В кассе при открытии, ₸", "Ашқандағы касса, ₸", "Cash at opening, ₸", "Açılış nakdi, ₸"), Modifier.weight(1f))
                // Blank or unparseable opening cash is sent as 0. The button also needs an active
                // warehouse, because openRetailShift returns silently without one.
                Button(
                    onClick = { openRetailShift(ctx, opening.value.toLongOrNull() ?: 0L) },
                    enabled = state.shiftConfirmed.value && !state.shiftLoading.value && state.activeWarehouse.value != null,
                    colors = retailPrimaryButtonColors(),
                ) { Text(localizedUiText("Открыть смену", "Ауысымды ашу", "Open shift", "Vardiyayı aç")) }
            }
        } else {
            // Header of the open shift: cashier, receipt count and sales total. The expected till
            // cash follows below.
            Text(
                localizedUiText("Смена открыта", "Ауысым ашық", "Shift open", "Vardiya açık") + " · ${shift.cashierName} · " +
                    localizedUiText("чеков", "чектер", "receipts", "fiş") + " ${shift.receiptCount} · " + retailMoneyText(shift.salesTotalTenge),
                fontWeight = FontWeight.SemiBold, color = retailTextPrimary(),
            )
            Text(
                localizedUiText("Должно быть в кассе: ", "Кассада болуы керек: ", "Expected in the till: ", "Kasada olması gereken: ") + retailMoneyText(shift.expectedCashTenge),
                color = retailTextSecondary(),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                MoneyField(cashAmount, localizedUiText("Сумма, ₸", "Сома, ₸", "Amount, ₸", "Tutar, ₸"), Modifier.weight(1f))
                // Both buttons share one amount field. The operation type decides the sign shown
                // in the success message.
                OutlinedButton(onClick = { retailCashOperation(ctx, "CASH_IN", cashAmount) }) { Text(localizedUiText("Внести", "Салу", "Cash in", "Para gir")) }
                OutlinedButton(onClick = { retailCashOperation(ctx, "CASH_OUT", cashAmount) }) { Text(localizedUiText("Изъять", "Алу", "Cash out", "Para çek")) }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                MoneyField(counted, localizedUiText("Пересчитано в кассе, ₸", "Кассада саналды, ₸", "Counted in the till, ₸", "Kasada sayılan, ₸"), Modifier.weight(1f))
                // The counted amount is checked first. Then the close is blocked by a pending sale
                // or return for this shift, and after that by an unresolved sale for it in the
                // offline queue. Only when none apply is the close started.
                Button(
                    onClick = {
                        val amount = counted.value.toLongOrNull()
                        // A sale or return not yet settled with the backend keeps the shift open.
                        val block = retailShiftCloseBlockMessage(shift.id, draftState.pendingSaleAttempt?.request?.shiftId, draftState.pendingReturnAttempt != null)
                            ?: retailUiText(RetailUiText.ReconcileReceiptFirst).takeIf { hasUnresolvedRetailSaleForShift(OfflineSyncQueue.state.value.items, shift.id) }
                        if (amount == null) {
                            // A blank or non-numeric count is rejected before the block checks
                            // run.
                            state.message.value = localizedUiText("Введите пересчитанную сумму", "Саналған соманы енгізіңіз", "Enter the counted cash", "Sayılan tutarı girin")
                        } else if (block != null) {
                            state.message.value = block
                        } else {
                            // The id is recorded before the close starts, so the totals effect
                            // knows which shift to fetch once the shift becomes null.
                            closedShiftId.value = shift.id
                            closeAction(amount)
                            // The field is cleared as soon as the close is started, whatever the
                            // close's outcome.
                            counted.value = ""
                        }
                    },
                    enabled = !state.shiftLoading.value,
                    colors = retailSuccessButtonColors(),
                ) { Text(localizedUiText("Закрыть смену", "Ауысымды жабу", "Close shift", "Vardiyayı kapat")) }
            }
            // Opens the receipt list for the current shift. It is rendered below the card only
            // while a shift is open.
            TextButton(onClick = { showReceipts.value = true }) { Text(localizedUiText("Чеки смены", "Ауысым чектері", "Shift receipts", "Vardiya fişleri")) }
        }
        // The totals stay in the panel's state but show only while no shift is open. Opening a new
        // shift hides them.
        summary.value?.takeIf { shift == null }?.let { done ->
            HorizontalDivider(color = retailDividerColor())
            Text(
                localizedUiText("Итоги смены", "Ауысым қорытындысы", "Shift totals", "Vardiya toplamları") + ": ${done.receiptCount} · " +
                    retailMoneyText(done.revenueTenge) + " · " + retailPaymentTitle("CASH") + " " + retailMoneyText(done.cashTenge) + " · " +
                    retailPaymentTitle("CARD") + " " + retailMoneyText(done.cardTenge) + " · Kaspi QR " + retailMoneyText(done.kaspiTenge) + " · " +
                    localizedUiText("средний чек", "орташа чек", "average", "ortalama") + " " + retailMoneyText(done.averageReceiptTenge),
                color = retailTextSecondary(), fontSize = 12.sp,
            )
        }
    }
    // Closing the receipt list only resets the flag. The list is keyed to the open shift's id.
    if (showReceipts.value && shift != null) RetailShiftReceiptList(shift.id) { showReceipts.value = false }
}

/** Totals of one shift's receipts by payment method. */
internal fun List<OperationSalesReceiptDto>.toRetailShiftSummary(): RetailShiftSummary {
    // A receipt counts as paid when its trimmed, uppercased status is one of
    // POSTED_RECEIPT_STATUSES. All other receipts count as cancelled below.
    val paid = filter { it.status.trim().uppercase() in POSTED_RECEIPT_STATUSES }
    // A receipt without payment parts counts as one part for its whole amount under its header
    // method. The method argument lists aliases split on '|'. Example: a 3000 receipt split CASH
    // 1000 and KASPI_QR 2000 adds 1000 cash and 2000 Kaspi. A 500 CARD receipt without parts adds
    // 500 card.
    fun partsOf(method: String) = paid.sumOf { receipt ->
        receipt.paymentParts.ifEmpty { listOf(OperationSalesPaymentPartDto(receipt.paymentMethod, receipt.amountTenge)) }
            .filter { it.paymentMethod.uppercase() in method.split('|') }.sumOf { it.amountTenge }
    }
    // Revenue counts only paid receipts, and it is also the base of the average.
    val revenue = paid.sumOf { it.amountTenge }
    // The receipt count and cashier count cover every receipt returned, paid or not. The average
    // is integer division over paid receipts, for example 1000 over 3 gives 333. With no paid
    // receipts it is 0.
    return RetailShiftSummary(
        receiptCount = size,
        paidReceiptCount = paid.size,
        cancelledReceiptCount = size - paid.size,
        revenueTenge = revenue,
        cashTenge = partsOf("CASH"),
        cardTenge = partsOf("CARD"),
        kaspiTenge = partsOf("KASPI|KASPI_QR|QR"),
        averageReceiptTenge = if (paid.isEmpty()) 0 else revenue / paid.size,
        cashierCount = map { it.cashierName }.distinct().size,
    )
}

/**
 * Opening requires an active warehouse; without one nothing happens and no message is shown. Each
 * call makes a fresh idempotency key, so every click is a separate open request.
 */
private fun openRetailShift(ctx: RetailSectionContext, openingCash: Long) {
    val warehouse = ctx.state.activeWarehouse.value ?: return
    // The loading flag is set before launching and cleared after either outcome. It disables the
    // open and close buttons meanwhile.
    ctx.state.shiftLoading.value = true
    ctx.scope.launch {
        ctx.api.openCashierShift(OperationOpenCashierShiftRequest(warehouse.id, openingCash, ctx.api.newIdempotencyKey("shift-open")))
            .onSuccess { shift ->
                ctx.state.shift.value = shift
                // A successful open also confirms the shift, which enables the shift-dependent
                // controls.
                ctx.state.shiftConfirmed.value = true
                ctx.state.message.value = retailUiText(RetailUiText.ShiftOpenedAmount, args = *arrayOf("amount" to retailMoneyText(shift.openingCashTenge)))
            }
            .onFailure { ctx.state.message.value = it.toRetailHumanMessage(retailUiText(RetailUiText.FeedbackNeedsAttention)) }
        ctx.state.shiftLoading.value = false
    }
}

/**
 * Cash in and cash out against the open shift. With no shift the call does nothing.
 */
private fun retailCashOperation(ctx: RetailSectionContext, type: String, amountText: MutableState<String>) {
    val shift = ctx.state.shift.value ?: return
    val amount = amountText.value.toLongOrNull()
    // Blank, non-numeric, zero and negative amounts are all rejected. Negatives need checking
    // because MoneyField lets a '-' through.
    if (amount == null || amount <= 0) {
        ctx.state.message.value = retailUiText(RetailUiText.ReceiptAmountMustBePositive)
        return
    }
    // The request, with its idempotency key, is built before launching. A failed send that is
    // queued therefore carries the same key the online attempt used.
    val request = OperationCreateCashOperationRequest(
        operationType = type, amountTenge = amount, idempotencyKey = ctx.api.newIdempotencyKey("cash"),
        cashierName = shift.cashierName, shiftId = shift.id,
    )
    ctx.scope.launch {
        // On success the field is cleared and the message shows the signed amount, with a Unicode
        // minus for cash out. The shift is then reloaded so the expected till cash reflects the
        // operation.
        ctx.api.createCashOperationOnline(request).onSuccess {
            amountText.value = ""
            ctx.state.message.value = retailUiText(RetailUiText.FeedbackShiftUpdated) + ": " +
                (if (type == "CASH_IN") "+" else "\u2212") + retailMoneyText(amount)
            ctx.reloadShift()
        }.onFailure { error ->
            val reason = error.message.orEmpty()
            // A transport failure leaves the operation in the offline queue, which sends it again.
            ctx.state.message.value = if (shouldQueueCashOperationForRetry(request, reason)) OfflineSyncQueue.enqueueCashOperation(request, reason).userMessage
            else error.toRetailHumanMessage(retailUiText(RetailUiText.FeedbackNeedsAttention))
        }
    }
}

/**
 * Catalogue column. A search field handles keyboard navigation and exact-code submit, followed by
 * fast buttons, cross-sell chips and a paged product list. Every path that adds a product goes
 * through the local add, which turns the draft's result into scan feedback.
 */
@Composable
private fun RetailCatalogPanel(ctx: RetailSectionContext, draftState: RetailPosDraftState, pos: RetailPosState) {
    val state = ctx.state
    // Products are repriced for the draft's price mode on every composition. The list, fast
    // buttons and cross-sell therefore all show the current mode's prices.
    val products = state.products.map { it.forRetailPriceMode(draftState.priceMode) }
    val query = pos.query.value.trim()
    // A blank query shows the whole catalogue. Otherwise a product matches when its name, SKU or
    // barcode contains the query, ignoring case.
    val matches = if (query.isBlank()) products else products.filter {
        it.name.contains(query, ignoreCase = true) || it.sku.contains(query, ignoreCase = true) || it.barcode.contains(query, ignoreCase = true)
    }
    // The visible window depends on the match list, the current limit and the cart lines. Keyboard
    // selection indexes into its selectable products, not into the raw matches.
    val window = retailVisibleProductWindow(matches, pos.visibleLimit.value, draftState.lines)
    val selectable = window.keyboardSelectableProducts
    fun add(product: RetailProduct) {
        pos.scanFeedback.value = cartFeedback(draftState.add(product), product)
    }
    // Submit resolves the exact code against the whole repriced catalogue, not only the filtered
    // matches. A null code from the input mode means nothing happens.
    fun submit() {
        val code = RetailPosInputMode.DESKTOP_SEARCH.exactCodeOnSubmit(pos.query.value) ?: return
        when (val resolution = resolveRetailExactScan(code, products)) {
            is RetailExactScanResolution.Match -> {
                // Only an exact match clears the query. Unknown and ambiguous codes leave it in
                // place so it can be corrected.
                add(resolution.product)
                pos.query.value = ""
            }
            is RetailExactScanResolution.Unknown -> pos.scanFeedback.value = RetailScanFeedback(
                localizedUiText("Товар с кодом не найден: ", "Бұл кодпен тауар табылмады: ", "No product with the code ", "Bu kodla ürün yok: ") + resolution.code, true,
            )
            is RetailExactScanResolution.Ambiguous -> pos.scanFeedback.value = RetailScanFeedback(
                localizedUiText("Код подходит к нескольким товарам: ", "Код бірнеше тауарға сәйкес: ", "The code fits several products: ", "Kod birden çok ürüne uyuyor: ") +
                    "${resolution.code} (${resolution.matchCount})", true,
            )
            // A blank code is ignored without feedback.
            RetailExactScanResolution.Blank -> Unit
        }
    }
    RetailCard {
        // Typing resets the highlight, so a stale index can't pick a product from the previous
        // match list.
        OutlinedTextField(
            value = pos.query.value,
            onValueChange = { pos.query.value = it; pos.highlighted.value = -1 },
            modifier = Modifier.fillMaxWidth().onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                when (event.key) {
                    // Down clamps to the last selectable index. With nothing selectable that index
                    // is -1, so the highlight stays off. Returning true consumes the key so the
                    // text field doesn't handle it.
                    Key.DirectionDown -> { pos.highlighted.value = (pos.highlighted.value + 1).coerceAtMost(selectable.lastIndex); true }
                    // Up stops at -1, which means no highlight.
                    Key.DirectionUp -> { pos.highlighted.value = (pos.highlighted.value - 1).coerceAtLeast(-1); true }
                    else -> when (retailSearchKeyAction(event.key, pos.query.value, pos.highlighted.value >= 0, allowHighlightedSelection = true)) {
                        // getOrNull means an index that is out of range adds nothing, yet the key
                        // is still consumed.
                        RetailSearchKeyAction.ADD_HIGHLIGHTED_PRODUCT -> { selectable.getOrNull(pos.highlighted.value)?.let(::add); true }
                        RetailSearchKeyAction.SUBMIT_QUERY -> { submit(); true }
                        // NONE returns false, so the key reaches the text field as normal input.
                        RetailSearchKeyAction.NONE -> false
                    }
                }
            },
            label = { Text(localizedUiText("Штрихкод, SKU или название", "Штрихкод, SKU немесе атауы", "Barcode, SKU or name", "Barkod, SKU veya ad")) },
            singleLine = true,
        )
        pos.scanFeedback.value?.let { Text(it.message, color = if (it.isError) retailDanger() else retailSuccess(), fontSize = 12.sp) }
        // Fast buttons whose product isn't in the current catalogue are dropped. The rest use the
        // repriced product, so the chip shows the current mode's price.
        val fast = state.fastButtons.mapNotNull { button ->
            products.firstOrNull { it.id == button.productId }?.let { RetailFastButton(it, button.soldQuantity, button.reason) }
        }
        if (fast.isNotEmpty()) {
            Text(localizedUiText("Быстрые кнопки", "Жылдам батырмалар", "Fast buttons", "Hızlı düğmeler"), color = retailTextSecondary(), fontSize = 12.sp)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                fast.forEach { button -> AssistChip(onClick = { add(button.product) }, label = { Text("${button.product.name} · ${retailMoneyText(button.product.priceTenge)}") }) }
            }
        }
        // Suggestions come from the cart and the loaded sales. Each suggestion carries the same
        // reason text, so the first one's reason serves as the row's heading.
        val crossSell = retailCrossSell(draftState.lines, state.sales, products)
        if (crossSell.isNotEmpty()) {
            Text(crossSell.first().reason, color = retailTextSecondary(), fontSize = 12.sp)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                crossSell.forEach { suggestion -> AssistChip(onClick = { add(suggestion.product) }, label = { Text("+ ${suggestion.product.name}") }) }
            }
        }
        HorizontalDivider(color = retailDividerColor())
        // The kinds are checked in order. An empty catalogue wins over a query with no match.
        val result = RetailCatalogResultState(
            when {
                products.isEmpty() -> RetailCatalogResultKind.EMPTY_CATALOG
                matches.isEmpty() -> RetailCatalogResultKind.NO_MATCH
                else -> RetailCatalogResultKind.RESULTS
            },
            products.size, matches.size,
        )
        when (result.kind) {
            // An empty catalogue reads as "loading stocks" while products are still loading, and
            // as an empty catalogue afterwards.
            RetailCatalogResultKind.EMPTY_CATALOG -> Text(
                if (state.productsLoading.value) retailUiText(RetailUiText.LoadingStocks)
                else localizedUiText("В каталоге нет товаров", "Каталогта тауар жоқ", "The catalogue is empty", "Katalog boş"),
                color = retailTextSecondary(),
            )
            RetailCatalogResultKind.NO_MATCH -> Text(localizedUiText("Ничего не найдено", "Ештеңе табылмады", "Nothing found", "Sonuç yok"), color = retailTextSecondary())
            RetailCatalogResultKind.RESULTS -> window.products.forEach { product ->
                val highlighted = selectable.getOrNull(pos.highlighted.value) == product
                Row(
                    Modifier.fillMaxWidth().clickable { add(product) }
                        .background(if (highlighted) retailAccent().copy(alpha = 0.12f) else androidx.compose.ui.graphics.Color.Transparent, RoundedCornerShape(6.dp))
                        .padding(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(product.name, color = retailTextPrimary(), fontWeight = FontWeight.SemiBold)
                        // Trailing separators are trimmed, so an empty barcode doesn't leave a
                        // dangling " ·".
                        Text("${product.sku} · ${product.barcode}".trimEnd(' ', '·'), color = retailTextMuted(), fontSize = 11.sp)
                    }
                    // The shown stock is the available quantity minus what the cart already holds
                    // of the same SKU. Cart lines are matched by SKU here, not by product id.
                    val left = remainingRetailAvailabilityMilli(product.availableMilli, draftState.lines.firstOrNull { it.product.sku == product.sku }?.quantityMilli ?: 0L)
                    Text("${left.toRetailQuantityText()} ${product.unit}", color = if (product.isLowStock) retailDanger() else retailTextSecondary(), fontSize = 12.sp)
                    Spacer(Modifier.width(12.dp))
                    Text(retailMoneyText(product.priceTenge), color = retailTextPrimary())
                }
            }
        }
        // Arguments are the shown count, the match count, the next batch size and the next limit.
        // The batch is at most 24 and never more than the matches not shown. Example: with 60
        // matches and 48 shown, the batch is 12 and the next limit 72.
        val pagination = RetailCatalogPagination(window.products.size, matches.size, minOf(24, matches.size - window.products.size), pos.visibleLimit.value + 24)
        if (pagination.hasMore) TextButton(onClick = { pos.visibleLimit.value = pagination.nextVisibleLimit }) {
            Text(localizedUiText("Показать ещё ", "Тағы көрсету ", "Show ", "Daha göster ") + pagination.nextBatchCount)
        }
    }
}

/**
 * Cart column: the price-mode switch, the lines, undo of the last removal, totals, the
 * pending-attempt banner, payment and clear. Price edits open an editor over the current line.
 */
@Composable
private fun RetailCartPanel(ctx: RetailSectionContext, draftState: RetailPosDraftState, pos: RetailPosState) {
    val state = ctx.state
    val lines = draftState.lines
    // The total comes from the draft and is passed on to payment, so the cart and the payment
    // panel agree on one amount.
    val amount = draftState.amountTenge
    val shift = state.shift.value
    val pending = draftState.pendingSaleAttempt
    RetailCard {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(retailUiText(RetailUiText.Receipt), style = MaterialTheme.typography.titleMedium, color = retailTextPrimary(), modifier = Modifier.weight(1f))
            // One chip per price mode. Selecting a mode hands the draft the current product list
            // so it can reprice the lines.
            OperationRetailPriceMode.entries.forEach { mode ->
                FilterChip(
                    selected = draftState.priceMode == mode,
                    onClick = { draftState.selectPriceMode(mode, state.products.toList()) },
                    label = { Text(if (mode == OperationRetailPriceMode.RETAIL) localizedUiText("Розница", "Бөлшек", "Retail", "Perakende") else localizedUiText("Опт", "Көтерме", "Wholesale", "Toptan")) },
                )
            }
        }
        if (lines.isEmpty()) Text(localizedUiText("Чек пуст: отсканируйте товар", "Чек бос: тауарды сканерлеңіз", "The receipt is empty: scan a product", "Fiş boş: ürün okutun"), color = retailTextSecondary())
        // Rows are keyed by SKU, so each row's local quantity text stays with its line when other
        // lines are added or removed.
        lines.forEach { line -> key(line.product.sku) { RetailCartLineRow(draftState, pos, line) } }
        // Undo goes through the draft's add, so stock limits and the pending-sale check apply
        // again. Its result is not shown, and the undo line is cleared either way.
        pos.recentlyRemovedLine.value?.let { removed ->
            TextButton(onClick = {
                draftState.add(removed.product, removed.quantityMilli)
                pos.recentlyRemovedLine.value = null
            }) { Text(localizedUiText("Вернуть ", "Қайтару ", "Undo ", "Geri al ") + removed.product.name) }
        }
        val summary = draftState.cartSummary()
        if (summary.lineCount > 0) {
            Text(
                localizedUiText("Позиций", "Позициялар", "Lines", "Kalem") + ": ${summary.lineCount} · " +
                    summary.quantitiesByUnit.joinToString(", ") { "${it.quantityText} ${it.unit}" },
                color = retailTextSecondary(), fontSize = 12.sp,
            )
        }
        Text(retailUiText(RetailUiText.Total) + ": " + retailMoneyText(amount), style = MaterialTheme.typography.titleLarge, color = retailTextPrimary())
        // A pending attempt shows its own stored amount, method, cashier and reference. These can
        // differ from the cart now displayed above.
        if (pending != null) {
            val presentation = pending.toPendingSalePresentation()
            HorizontalDivider(color = retailDividerColor())
            Text(
                localizedUiText("Чек ждёт ответа сервера", "Чек сервер жауабын күтуде", "The receipt awaits the server's answer", "Fiş sunucu yanıtını bekliyor") +
                    ": ${retailMoneyText(presentation.amountTenge)} · ${retailPaymentTitle(presentation.paymentMethod)} · ${presentation.cashierName} · ${presentation.operationReference}",
                color = retailDanger(),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Resends the stored attempt as it is, with the same idempotency key, rather than
                // building a new request.
                Button(onClick = { submitRetailSale(ctx, draftState, pos, pending) }, enabled = !state.saleSubmitting.value) {
                    Text(localizedUiText("Отправить ещё раз", "Қайта жіберу", "Send again", "Yeniden gönder"))
                }
                // Drops the pending attempt and keeps the cart, which unlocks cart edits and the
                // Pay button.
                OutlinedButton(onClick = { draftState.releaseSaleAttemptKeepingCart() }, enabled = !state.saleSubmitting.value) {
                    Text(localizedUiText("Вернуть в корзину", "Себетке қайтару", "Back to the cart", "Sepete dön"))
                }
            }
        }
        HorizontalDivider(color = retailDividerColor())
        RetailPaymentPanel(ctx, draftState, pos, amount, shift?.id)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Clearing is offered only for a non-empty cart without a pending attempt.
            // clearReceipt also refuses when the draft can't be cleared.
            OutlinedButton(onClick = { pos.showClearConfirmation.value = true }, enabled = lines.isNotEmpty() && pending == null) {
                Text(localizedUiText("Очистить чек", "Чекті тазалау", "Clear receipt", "Fişi temizle"))
            }
        }
    }
    if (pos.showClearConfirmation.value) {
        // The clear action receives the draft and the payment states it resets, and is passed as
        // the confirm button's handler.
        val clear = ClearReceiptReference(
            draftState, pos.paymentMessage, pos.showClearConfirmation, pos.recentlyRemovedLine, pos.cashReceived,
            pos.externalCardApprovalKey, pos.qrPayload, pos.activeKaspiPayment, pos.paymentStatus,
        )
        AlertDialog(
            onDismissRequest = { pos.showClearConfirmation.value = false },
            title = { Text(localizedUiText("Очистить чек?", "Чекті тазалау керек пе?", "Clear the receipt?", "Fiş temizlensin mi?")) },
            confirmButton = { TextButton(onClick = clear) { Text(localizedUiText("Очистить", "Тазалау", "Clear", "Temizle")) } },
            dismissButton = { TextButton(onClick = { pos.showClearConfirmation.value = false }) { Text(retailUiText(RetailUiText.Cancel)) } },
        )
    }
    pos.editingLine.value?.let { line ->
        val current = draftState.lines.firstOrNull { it.product.sku == line.product.sku } ?: line
        // The edit depends on the price mode. When it is null the editor can't apply anything.
        val edit = current.priceEdit(draftState.priceMode)
        RetailLinePriceEditor(
            line = current,
            priceLabel = ::retailMoneyText,
            canApply = { price -> edit != null && draftState.canApplyPriceEdit(edit, price) },
            onApply = { price ->
                if (edit != null && draftState.applyPriceEdit(edit, price)) pos.editingLine.value = null
            },
            onDismiss = { pos.editingLine.value = null },
        )
    }
}

/**
 * One cart line: name and unit price with an optional edit action, an editable quantity, the line
 * amount and a remove button.
 */
@Composable
private fun RetailCartLineRow(draftState: RetailPosDraftState, pos: RetailPosState, line: RetailCartLine) {
    // The text state is keyed by the line's quantity. An outside change, such as a rescan
    // incrementing it, replaces the text. While typing, unparseable text stays on screen without
    // touching the cart.
    var quantity by remember(line.quantityMilli) { mutableStateOf(line.quantityText) }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Column(Modifier.weight(1f)) {
            Text(line.product.name, color = retailTextPrimary(), fontWeight = FontWeight.SemiBold)
            // Price editing needs the override permission, no pending sale, and a price edit
            // available for the current mode.
            val editable = draftState.canOverridePrice && draftState.pendingSaleAttempt == null && line.priceEdit(draftState.priceMode) != null
            RetailCartUnitPrice(
                label = retailMoneyText(line.unitPriceTenge) + " / ${line.product.unit}" + (if (line.priceOverride != null) " ✎" else ""),
                onEdit = if (editable) ({ pos.editingLine.value = line }) else null,
            )
        }
        OutlinedTextField(
            value = quantity,
            onValueChange = { text ->
                quantity = text
                val milli = parseRetailQuantityMilli(text, line.product.quantityScale)
                if (milli != null && milli != line.quantityMilli) {
                    // Only text that parses at the product's quantity scale and differs from the
                    // current quantity reaches the draft.
                    val result = draftState.changeQuantity(line.product.sku, milli)
                    pos.scanFeedback.value = cartFeedback(result, line.product)
                    // A quantity that removes the line records it for undo.
                    if (result == RetailCartMutationResult.REMOVED) pos.recentlyRemovedLine.value = line
                }
            },
            modifier = Modifier.width(96.dp),
            singleLine = true,
            label = { Text(line.product.unit) },
        )
        Text(retailMoneyText(line.amountTenge), modifier = Modifier.width(96.dp), color = retailTextPrimary())
        // Remove sets the quantity to 0. The line is recorded for undo only when the draft reports
        // it removed.
        TextButton(onClick = {
            if (draftState.changeQuantity(line.product.sku, 0) == RetailCartMutationResult.REMOVED) pos.recentlyRemovedLine.value = line
        }) { Text("✕") }
    }
}

/**
 * Payment choice, cash tender, mixed parts and card confirmation feed one validation. Together
 * with the shift and cart state, that validation decides whether Pay is enabled and what message
 * is shown.
 */
@Composable
private fun RetailPaymentPanel(ctx: RetailSectionContext, draftState: RetailPosDraftState, pos: RetailPosState, amount: Long, shiftId: String?) {
    val state = ctx.state
    val payment = pos.payment.value
    val parts = pos.paymentParts()
    // The cashier is the open shift's cashier, falling back to the profile's username, and empty
    // if neither exists.
    val cashierName = state.shift.value?.cashierName ?: ctx.profile.username.orEmpty()
    // The approval key changes whenever method, cashier, amount, parts or lines change. A ticked
    // card checkbox stops counting after any such change.
    val approvalKey = retailExternalPaymentApprovalKey(payment, cashierName, amount, parts, draftState.lines)
    // Cash received that is blank or unparseable counts as 0. Kaspi is always passed as enabled
    // from here.
    val validation = validateRetailPayment(
        payment, amount, pos.cashReceived.value.toLongOrNull() ?: 0L, parts,
        externalCardApproved = pos.externalCardApprovalKey.value == approvalKey, kaspiEnabled = true,
    )
    // Without an open shift this message blocks paying and takes precedence over payment
    // validation.
    val shiftBlock = if (shiftId == null) localizedUiText("Откройте смену, чтобы продавать", "Сату үшін ауысымды ашыңыз", "Open a shift to sell", "Satış için vardiya açın") else null
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        listOf("CASH", "CARD", "KASPI_QR", "MIXED").forEach { method ->
            FilterChip(selected = payment == method, onClick = { pos.payment.value = method }, label = { Text(retailPaymentTitle(method)) })
        }
    }
    // The cash field shows for a cash sale, or for a mixed sale that has a non-zero cash part.
    // Change appears only when the tender covers the amount and something was entered.
    if (payment == "CASH" || (payment == "MIXED" && parts.any { it.paymentMethod == "CASH" })) {
        MoneyField(pos.cashReceived, localizedUiText("Получено наличными, ₸", "Қолма-қол алынды, ₸", "Cash received, ₸", "Alınan nakit, ₸"), Modifier.fillMaxWidth())
        validation.cashTender?.takeIf { it.isSufficient && it.received > 0 }?.let {
            Text(localizedUiText("Сдача: ", "Қайтарым: ", "Change: ", "Para üstü: ") + retailMoneyText(it.change), color = retailSuccess(), fontWeight = FontWeight.Bold)
        }
    }
    if (payment == "MIXED") {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            MoneyField(pos.cashPart, retailPaymentTitle("CASH"), Modifier.weight(1f))
            MoneyField(pos.cardPart, retailPaymentTitle("CARD"), Modifier.weight(1f))
            MoneyField(pos.kaspiPart, "Kaspi QR", Modifier.weight(1f))
        }
    }
    // The terminal confirmation shows for a card sale or a mixed sale with a card part. Ticking
    // stores the current key and unticking stores an empty string.
    if (payment == "CARD" || parts.any { it.paymentMethod == "CARD" }) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(
                checked = pos.externalCardApprovalKey.value == approvalKey,
                onCheckedChange = { pos.externalCardApprovalKey.value = if (it) approvalKey else "" },
            )
            Text(localizedUiText("Оплата картой прошла на терминале", "Терминалда картамен төлем өтті", "The card payment went through on the terminal", "Kart ödemesi terminalde geçti"))
        }
    }
    // Payment validation messages appear only once the cart has lines. A message set by clearing
    // or paying is shown ahead of both.
    val blocking = shiftBlock ?: validation.message?.takeIf { draftState.lines.isNotEmpty() }
    (pos.paymentMessage.value ?: blocking)?.let { Text(it, color = retailDanger(), fontSize = 12.sp) }
    // Each press builds a request with a fresh idempotency key and remembers the tender for the
    // change snackbar. A Kaspi sale only opens the dialog, which later builds its own request, so
    // this request is used there just to test for Kaspi.
    Button(
        onClick = {
            pos.paymentMessage.value = null
            val request = buildRetailSaleRequest(ctx, draftState, payment, parts, cashierName, shiftId.orEmpty())
            pos.lastTender.value = validation.cashTender
            if (request.usesKaspiPayment()) {
                pos.kaspiDialog.value = true
            } else {
                startRetailSale(ctx, draftState, pos, request, null)
            }
        },
        enabled = retailPaymentActionEnabled(
            isSubmitting = state.saleSubmitting.value, hasCartLines = draftState.lines.isNotEmpty(), amountTenge = amount,
            selectedCashier = cashierName, paymentReady = validation.isReady, shiftBlockMessage = shiftBlock,
            hasPendingSaleAttempt = false,
        ) && draftState.pendingSaleAttempt == null,
        modifier = Modifier.fillMaxWidth(),
        colors = retailSuccessButtonColors(),
    ) {
        // While a sale is being sent the button shows the processing text instead of the amount.
        Text(
            if (state.saleSubmitting.value) retailUiText(RetailUiText.ProcessingReceipt)
            else localizedUiText("Оплатить ", "Төлеу ", "Pay ", "Öde ") + retailMoneyText(amount),
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Each call draws a new idempotency key, so every build is a new sale. Resends use the request
 * stored in the attempt instead of calling this again.
 */
private fun buildRetailSaleRequest(
    ctx: RetailSectionContext,
    draftState: RetailPosDraftState,
    payment: String,
    parts: List<OperationSalesPaymentPartDto>,
    cashierName: String,
    shiftId: String,
): OperationCreateSalesReceiptRequest {
    // Without an active warehouse the request carries a null warehouse id and an empty warehouse
    // name.
    val warehouse = ctx.state.activeWarehouse.value
    return OperationCreateSalesReceiptRequest(
        idempotencyKey = ctx.api.newIdempotencyKey("sale"),
        warehouseId = warehouse?.id,
        warehouseName = warehouse?.name.orEmpty(),
        paymentMethod = payment,
        paymentParts = parts,
        cashierName = cashierName,
        shiftId = shiftId,
        items = draftState.lines.map { line ->
            OperationMovementDocumentItemDto(
                productId = line.product.id,
                productName = line.product.name,
                quantity = line.quantityMilli.toRetailQuantityDouble(),
                priceTenge = line.unitPriceTenge,
                amountTenge = line.amountTenge,
                priceOverride = line.priceOverride,
            )
        },
        priceMode = draftState.priceMode,
    )
}

/** Stores the sale as a pending attempt first, so a lost answer can be sent again under the same key. */
private fun startRetailSale(
    ctx: RetailSectionContext,
    draftState: RetailPosDraftState,
    pos: RetailPosState,
    request: OperationCreateSalesReceiptRequest,
    verifiedKaspiPaymentId: String?,
) {
    // The draft must first store the attempt. Only when it is Ready is it sent. A conflict with
    // another attempt or a failed write sends nothing and explains why.
    when (val preparation = draftState.prepareSaleAttempt(RetailSaleAttemptSnapshot(request, verifiedKaspiPaymentId))) {
        is RetailSaleAttemptPreparation.Ready -> submitRetailSale(ctx, draftState, pos, preparation.attempt)
        is RetailSaleAttemptPreparation.Conflict -> ctx.state.message.value = retailUiText(RetailUiText.ReconcileReceiptFirst)
        RetailSaleAttemptPreparation.StorageFailure -> ctx.state.message.value = localizedUiText(
            "Черновик чека не сохранён, продажа не отправлена", "Чек жобасы сақталмады, сату жіберілмеді",
            "The receipt draft was not saved, the sale was not sent", "Fiş taslağı kaydedilmedi, satış gönderilmedi",
        )
    }
}

/**
 * Sends a stored attempt. A receipt the backend posted clears the cart and opens the electronic
 * receipt; a refusal (4xx) puts the cart back with its reason, and a price refusal also drops the
 * line prices; any other failure keeps the attempt pending for the next try.
 */
private fun submitRetailSale(ctx: RetailSectionContext, draftState: RetailPosDraftState, pos: RetailPosState, attempt: RetailSaleAttemptSnapshot) {
    // Sends one stored attempt. The attempt stays stored until a posted receipt resolves it or a
    // refusal releases it.
    val state = ctx.state
    // The submitting flag is a guard. A second call while a send is in flight returns at once,
    // which covers the automatic resend racing a button press.
    if (state.saleSubmitting.value) return
    state.saleSubmitting.value = true
    state.message.value = retailUiText(RetailUiText.ProcessingReceipt)
    ctx.scope.launch {
        val result = captureRetailSaleSubmission { ctx.api.createSalesReceiptOnline(attempt.request) }
        // The flag is reset before the result is handled, so the resend buttons are enabled again
        // by the time any message appears.
        state.saleSubmitting.value = false
        result.onSuccess { receipt ->
            val decision = receipt.toRetailSale().toCompletionDecision()
            val sale = decision.confirmedReceipt
            // In that case the attempt is left pending, not resolved. The cart stays locked and
            // the attempt can be sent again.
            if (sale == null) {
                state.message.value = localizedUiText("Чек принят и ждёт проведения", "Чек қабылданды, өткізуді күтуде", "The receipt was accepted and awaits posting", "Fiş alındı, işlenmeyi bekliyor")
                return@onSuccess
            }
            // Resolving clears the attempt and the cart together, and only once the receipt is
            // posted.
            draftState.resolveSaleAttemptAndClear()
            pos.cashReceived.value = ""
            pos.externalCardApprovalKey.value = ""
            pos.activeKaspiPayment.value = null
            // The sale is put at the top of the history unless one with the same source receipt id
            // is already there, so a repeated answer doesn't list it twice.
            if (state.sales.none { it.sourceReceiptId == sale.sourceReceiptId }) state.sales.add(0, sale)
            // Change is read from the tender captured at Pay. Zero change gives no snackbar.
            val change = pos.lastTender.value?.change?.takeIf { it > 0 }
            state.message.value = retailUiText(RetailUiText.ReceiptCompleted, args = *arrayOf("number" to sale.id))
            // Printing is started with the backend receipt's id, and its result is passed to the
            // electronic receipt.
            pos.printerResult.value = autoPrintElectronicReceipt(receipt.id)
            pos.completedSale.value = sale
            ctx.reloadProducts()
            ctx.reloadShift()
            // The snackbar call comes last. It suspends while shown, so nothing after it waits on
            // it.
            change?.let { state.snackbar.showSnackbar(localizedUiText("Сдача: ", "Қайтарым: ", "Change: ", "Para üstü: ") + retailMoneyText(it)) }
        }.onFailure { error ->
            val rejection = error.retailLinePriceRejection()
            // Only a BackendApiException with a 4xx status counts as a refusal. Any other error,
            // transport failures included, keeps the attempt pending.
            val refused = (error as? BackendApiException)?.details?.statusCode in 400..499
            if (rejection != null || refused) {
                // A price rejection or refusal hands the cart back. The rejection is passed along
                // so the draft can drop the refused line prices.
                draftState.releaseSaleAttemptKeepingCart(rejection)
                state.message.value = rejection?.message() ?: error.toRetailHumanMessage(retailUiText(RetailUiText.FeedbackNeedsAttention))
                // Products are reloaded only on a refusal, so stock and prices are fresh before
                // the next try.
                if (refused) ctx.reloadProducts()
            } else {
                // The attempt stays stored. It goes again on Send again, or from the section's
                // effect when its keys next change.
                state.message.value = localizedUiText(
                    "Не удалось отправить чек: он сохранён и будет отправлен ещё раз", "Чек жіберілмеді: ол сақталды және қайта жіберіледі",
                    "The receipt could not be sent: it is kept and will be sent again", "Fiş gönderilemedi: saklandı ve yeniden gönderilecek",
                )
            }
        }
    }
}

/**
 * Kaspi QR: creates the QR for the receipt's amount and shows it. "Payment received" asks the
 * backend for Kaspi's confirmed receipt of the payment; only a confirmed payment lets the sale go.
 */
@Composable
private fun RetailKaspiDialog(ctx: RetailSectionContext, draftState: RetailPosDraftState, pos: RetailPosState) {
    // The Kaspi amount is the Kaspi part for a mixed payment, 0 if that part is blank, and the
    // whole total otherwise.
    val amount = draftState.amountTenge
    val payment = pos.payment.value
    val kaspiAmount = if (payment == "MIXED") pos.kaspiPart.value.toLongOrNull() ?: 0L else amount
    val cashierName = ctx.state.shift.value?.cashierName ?: ctx.profile.username.orEmpty()
    val message = remember { mutableStateOf<String?>(null) }
    // This runs once each time the dialog enters composition, so reopening the dialog creates a
    // new Kaspi QR payment. A failure shows in the dialog's own message.
    LaunchedEffect(Unit) {
        ctx.api.createKaspiQrPayment(kaspiAmount, "", ctx.state.activeWarehouse.value?.branchId.orEmpty())
            .onSuccess {
                pos.activeKaspiPayment.value = it
                pos.qrPayload.value = it.qrPayload
                pos.paymentStatus.value = it.status
            }
            .onFailure { message.value = it.toRetailHumanMessage(retailUiText(RetailUiText.KaspiQrUnavailable)) }
    }
    val active = pos.activeKaspiPayment.value
    Dialog(onDismissRequest = { pos.kaspiDialog.value = false }) {
        Card(colors = CardDefaults.cardColors(containerColor = retailCardContainer())) {
            // The amount matches only when a payment exists and its amount equals the expected
            // Kaspi amount. Sandbox is assumed until a payment answers. Only a payload starting
            // with "http" counts as scannable.
            KaspiQrPaymentDialogContent(
                isCompact = false,
                title = "Kaspi QR",
                amount = active?.amountTenge ?: kaspiAmount,
                amountMatchesReceipt = active != null && active.amountTenge == kaspiAmount,
                receiptAmount = kaspiAmount,
                language = OptioStrings.currentLanguage,
                sandbox = active?.sandbox ?: true,
                hasScannableQr = pos.qrPayload.value.startsWith("http"),
                payload = pos.qrPayload.value,
                receiptTitle = retailUiText(RetailUiText.Receipt) + " · " + retailMoneyText(amount),
                cashierName = cashierName,
                paymentStatus = pos.paymentStatus.value.orEmpty(),
                message = message.value,
                onCheckPayment = {
                    val id = active?.id ?: return@KaspiQrPaymentDialogContent
                    ctx.scope.launch { ctx.api.getKaspiQrPayment(id).onSuccess { pos.paymentStatus.value = it.status } }
                },
                onConfirmPayment = {
                    val id = active?.id ?: return@KaspiQrPaymentDialogContent
                    ctx.scope.launch {
                        // Confirming first refreshes the status, then asks for Kaspi's verified
                        // receipt. Only a verified receipt closes the dialog and starts the sale.
                        ctx.api.getKaspiQrPayment(id).onSuccess { pos.paymentStatus.value = it.status }
                        ctx.api.verifiedKaspiReceipt(id).onSuccess {
                            pos.kaspiDialog.value = false
                            // The request is built anew here, with a fresh key and the current
                            // parts. The Kaspi payment id is stored with the attempt as verified.
                            startRetailSale(ctx, draftState, pos, buildRetailSaleRequest(ctx, draftState, payment, pos.paymentParts(), cashierName, ctx.state.shift.value?.id.orEmpty()), id)
                        }.onFailure { error ->
                            message.value = error.toRetailHumanMessage(
                                localizedUiText("Kaspi ещё не подтвердил оплату", "Kaspi төлемді әлі растаған жоқ", "Kaspi has not confirmed the payment yet", "Kaspi ödemeyi henüz onaylamadı"),
                            )
                        }
                    }
                },
                onDismiss = { pos.kaspiDialog.value = false },
            )
        }
    }
}

/**
 * Amount input kept as text. Non-digit characters other than '-' are removed as typed.
 */
@Composable
internal fun MoneyField(state: MutableState<String>, label: String, modifier: Modifier = Modifier) {
    // For example, "1 500" becomes "1500" and "12.5" becomes "125". The filter doesn't restrict
    // where '-' may appear.
    OutlinedTextField(
        value = state.value,
        onValueChange = { text -> state.value = text.filter { it.isDigit() || it == '-' } },
        modifier = modifier,
        singleLine = true,
        label = { Text(label) },
    )
}

/** The panel of a retail dialog: the card colour under the content, which the dialog window itself doesn't draw. */
@Composable
internal fun RetailDialogSurface(modifier: Modifier = Modifier, content: @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit) {
    // The background is drawn before the padding, so the 4 dp inset sits inside the coloured,
    // rounded panel.
    Column(modifier.background(retailCardContainer(), RoundedCornerShape(16.dp)).padding(4.dp), content = content)
}

/**
 * Shared card used for each retail panel: full width, rounded background and border, 12 dp inner
 * padding, and 8 dp between children.
 */
@Composable
internal fun RetailCard(content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxWidth().background(retailCardContainer(), RoundedCornerShape(12.dp))
            .border(1.dp, retailDividerColor(), RoundedCornerShape(12.dp)).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) { content() }
}

/** Shown instead of the QR when Kaspi answers in test mode without a scannable code. */
@Composable
internal fun KaspiSandboxNotice(language: kz.torvelia.core.i18n.OptioLanguage) {
    // Picks the notice in the current language and draws it in the danger colour inside a bordered
    // box.
    Text(
        when (language) {
            kz.torvelia.core.i18n.OptioLanguage.Kk -> "Kaspi сынақ режимінде: QR сканерленбейді, төлемді Kaspi растамайды."
            kz.torvelia.core.i18n.OptioLanguage.En -> "Kaspi is in test mode: the QR can't be scanned and Kaspi won't confirm the payment."
            kz.torvelia.core.i18n.OptioLanguage.Tr -> "Kaspi test modunda: QR okutulamaz, ödemeyi Kaspi onaylamaz."
            kz.torvelia.core.i18n.OptioLanguage.Ru -> "Kaspi в тестовом режиме: QR не сканируется, оплату Kaspi не подтвердит."
        },
        color = retailDanger(),
        modifier = Modifier.fillMaxWidth().border(1.dp, retailDanger(), RoundedCornerShape(8.dp)).padding(12.dp),
    )
}

/** The payload drawn as a square pattern of modules, one bit of its hash per module. */
@Composable
internal fun QrPattern(payload: String, size: Int) {
    // The pattern comes from the SHA-256 of the payload's bytes, recomputed only when the payload
    // changes. It reflects only the hash, so it does not encode the payload text itself.
    val bits = remember(payload) { java.security.MessageDigest.getInstance("SHA-256").digest(payload.toByteArray()) }
    val dark = retailTextPrimary()
    // Width and height are both fixed to the given size in dp, so the canvas is square.
    androidx.compose.foundation.Canvas(Modifier.padding(4.dp).width(size.dp).then(Modifier.heightIn(min = size.dp, max = size.dp))) {
        // The grid is 21 by 21 modules. Each cell side is the canvas's smaller dimension divided
        // by 21.
        val modules = 21
        val cell = this.size.minDimension / modules
        for (row in 0 until modules) for (column in 0 until modules) {
            val index = row * modules + column
            // Finder cells are the three 7×7 corner blocks: top-left, bottom-left and top-right.
            // The bottom-right corner gets no finder block.
            val finder = (row < 7 || row >= modules - 7) && column < 7 || row < 7 && column >= modules - 7
            // Inside a finder block, a cell is lit by the row and column rules here, including the
            // 3×3 centre and the last row and column. Any other cell reads bit index%8 of hash
            // byte index%32. For example, index 45 reads bit 5 of byte 13.
            val on = if (finder) row % 6 == 0 || column % 6 == 0 || (row % 7 in 2..4 && column % 7 in 2..4) || row == modules - 1 || column == modules - 1
            else (bits[index % bits.size].toInt() shr (index % 8)) and 1 == 1
            // Each lit cell is filled as a square at its column and row offset in the primary text
            // colour.
            if (on) drawRect(dark, androidx.compose.ui.geometry.Offset(column * cell, row * cell), androidx.compose.ui.geometry.Size(cell, cell))
        }
    }
}
