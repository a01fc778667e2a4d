/*
 * Shows one order's details. The order is looked up first among the server documents in the
 * operations bootstrap cache, then in the local account order repository. The screen then renders
 * a back button and an order-number header, followed by either a not-found card or a details card,
 * the order's related documents and one card per product line. Because the screen reads the cache
 * as observed state, a cache refresh can replace the not-found view with the order once it
 * arrives.
 */
package kz.torvelia.core.main_utils.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.formatPlatformDateTime
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.rememberAccountOrderRepository
import kz.torvelia.core.theme.optioColors
import androidx.compose.ui.Alignment
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kz.torvelia.core.OrderRepository
import kz.torvelia.core.files.pickCsvTextFile
import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.isDesktop
import kz.torvelia.core.main_utils.AdaptiveFormAlert
import kz.torvelia.core.main_utils.orders.components.DesktopOrdersContent
import kz.torvelia.core.main_utils.orders.components.DesktopOrdersTopMain
import kz.torvelia.core.main_utils.orders.components.OrderFilterState
import kz.torvelia.core.main_utils.orders.components.SavedOrderFilterPreset
import kz.torvelia.core.main_utils.orders.components.orderColumnPresets
import kz.torvelia.core.main_utils.orders.models.ColumnDef
import kz.torvelia.core.operations.OfflineSyncQueue
import kz.torvelia.core.operations.OperationClientPaymentDto
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.OrderReplayLockedException
import kz.torvelia.core.operations.currentOfflineSyncState
import kz.torvelia.core.utils.model.LocalOrder
import kz.torvelia.core.utils.model.OrdersUIState
import androidx.compose.material3.OutlinedTextField
import androidx.compose.ui.graphics.Color
import kz.torvelia.core.main_utils.orders.components.OrderPeriodFilter
import kz.torvelia.core.operations.OfflineSyncItem
import kz.torvelia.core.operations.OfflineSyncStatus
import kz.torvelia.core.utils.model.LocalOrderLine
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import kz.torvelia.core.operations.OperationHorecaNoteSettings

/**
 * The order is looked up again whenever the repository, orderId or bootstrap data changes. onBack
 * is called only from the back button.
 */
@Composable
fun OrderDetailsScreen(orderId: String, onBack: () -> Unit) {
    val repository = rememberAccountOrderRepository()
    // collectAsState makes the screen recompose whenever the cache emits a new state, so the
    // remembered lookup below runs again with the new data.
    val bootstrapState by OperationsBootstrapCache.state.collectAsState()
    val bootstrapData = bootstrapState.data
    // Prefer the server document; fall back to a locally stored order matching by id or server id.
    val order = remember(repository, orderId, bootstrapData) {
        // Sales orders and recent movement documents are merged, and the first one whose id equals
        // orderId is converted with toLocalOrder. When bootstrap data is null, both lists are
        // empty, so the lookup goes straight to the repository.
        val serverOrder = mergeOrderDocumentsForUi(
            bootstrapData?.salesOrders.orEmpty(),
            bootstrapData?.recentMovementDocuments.orEmpty(),
        ).firstOrNull { it.id == orderId }?.toLocalOrder()
        // A local order matches by its own id or by its serverDocumentId, so an id taken from a
        // server list still finds an order that was stored locally.
        serverOrder ?: repository.getAllOrders().firstOrNull { it.id == orderId || it.serverDocumentId == orderId }
    }
    val colors = optioColors()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        OutlinedButton(onClick = onBack) { Text(localizedUiText("Назад", "Артқа", "Back", "Geri")) }
        // The server document number is shown if it is not blank; otherwise the order's own id is
        // used. With serverDocumentNumber "" and id "abc" the header reads "Order abc". With no
        // order found, the orderId argument is shown as given.
        val orderDisplayNumber = order?.let { it.serverDocumentNumber.ifBlank { it.id } } ?: orderId
        Text(
            localizedUiText("Заказ {number}", "Тапсырыс {number}", "Order {number}", "Sipariş {number}", "number" to orderDisplayNumber),
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
        )
        // The header and back button are already placed, so even a missing order still shows which
        // id was requested.
        if (order == null) {
            Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = colors.card)) {
                Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(localizedUiText("Заказ не найден", "Тапсырыс табылмады", "Order not found", "Sipariş bulunamadı"), fontWeight = FontWeight.Bold)
                    Text(
                        localizedUiText(
                            "Обновите список заказов и повторите попытку.",
                            "Тапсырыстар тізімін жаңартып, әрекетті қайталаңыз.",
                            "Refresh the order list and try again.",
                            "Sipariş listesini yenileyip tekrar deneyin.",
                        ),
                        color = colors.textSecondary,
                    )
                }
            }
            // Column is an inline composable, so this return leaves OrderDetailsScreen itself and
            // skips every section below. It is also what lets the code below treat order as
            // non-null.
            return
        }

        Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = colors.card)) {
            Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                OrderDetailValue(localizedUiText("Клиент", "Клиент", "Customer", "Müşteri"), order.clientName)
                OrderDetailValue(localizedUiText("Статус", "Күй", "Status", "Durum"), order.status)
                // toLong drops any fractional part without rounding, so an amount of 1234.9 is
                // shown as "1234 ₸".
                OrderDetailValue(localizedUiText("Сумма", "Сома", "Amount", "Tutar"), "${order.amount.toLong()} ₸")
                OrderDetailValue(localizedUiText("Оплата", "Төлем", "Payment", "Ödeme"), order.paymentType)
                OrderDetailValue(localizedUiText("Филиал", "Филиал", "Branch", "Şube"), order.branchName)
                OrderDetailValue(localizedUiText("Склад", "Қойма", "Warehouse", "Depo"), order.warehouseName)
                OrderDetailValue(localizedUiText("Создал", "Жасаған", "Created by", "Oluşturan"), order.manager)
                OrderDetailValue(
                    localizedUiText("Дата", "Күні", "Date", "Tarih"),
                    if (order.documentDate.isBlank()) formatPlatformDateTime(order.date) else order.documentDate,
                )
                OrderDetailValue(localizedUiText("Комментарий", "Пікір", "Comment", "Yorum"), order.comment)
            }
        }
        // This receives the server document id, which may be empty for purely local orders,
        // together with the same display number used in the header.
        // The organization's HoReCa note switch: its state comes with the note index, the server
        // decides who may change it; the documents section is built again after a change.
        var horecaSettings by remember(order.serverDocumentId) { mutableStateOf<OperationHorecaNoteSettings?>(null) }
        LaunchedEffect(order.serverDocumentId) {
            if (order.serverDocumentId.isNotBlank()) {
                OptioOperationsApi().getHorecaNoteIndex(order.serverDocumentId).onSuccess { horecaSettings = OperationHorecaNoteSettings(it.enabled, canManage = true) }
            }
        }
        key(horecaSettings?.enabled) { HorecaOrderDocuments(order.serverDocumentId, orderDisplayNumber) }
        HorecaDocumentSettings(horecaSettings) { horecaSettings = it }
        Text(
            localizedUiText(
                "Товары · {count}",
                "Тауарлар · {count}",
                "Products · {count}",
                "Ürünler · {count}",
                "count" to order.lines.size.toString(),
            ),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        // The header above still shows a count of 0 here, and this message replaces the empty
        // product list.
        if (order.lines.isEmpty()) {
            Text(
                localizedUiText(
                    "В заказе нет товарных строк.",
                    "Тапсырыста тауар жолдары жоқ.",
                    "This order has no product lines.",
                    "Bu siparişte ürün satırı yok.",
                ),
                color = colors.textSecondary,
            )
        } else {
            order.lines.forEach { line ->
                Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = colors.card)) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                        Text(line.productName, fontWeight = FontWeight.SemiBold)
                        // Quantity, unit and price are inserted as they are, without rounding or
                        // number formatting.
                        Text("${line.quantity} ${line.unit} · ${line.priceTenge} ₸", color = colors.textSecondary)
                        Text("${line.amountTenge} ₸", fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/*
 * Draws a single order detail as a two-line column, a small muted caption over a larger
 * primary-colored value, using the shared theme palette.
 */
// Stacks a muted label above its value, showing a dash when the value is blank.
@Composable
internal fun OrderDetailValue(label: String, value: String) {
    // The palette is read once so both lines use the same theme.
    val colors = optioColors()
    Column(verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
        Text(label, color = colors.textMuted, fontSize = 12.sp)
        // ifBlank also covers whitespace-only values, so "  " shows a dash instead of an
        // empty-looking line.
        Text(value.ifBlank { "-" }, color = colors.textPrimary, fontSize = 15.sp)
    }
}

/*
 * Shows the desktop list of sales orders by merging orders stored on the device with orders from
 * the operations bootstrap cache, and lets the user search, filter, import CSV files, change
 * statuses, edit and delete orders. Screen state lives in remembered Compose values, and several
 * of them are keyed on the repository so they reset when it changes. Background effects fill in
 * the orders: they reload from the repository, copy server orders into it, load client payments
 * and run a periodic cleanup or archive refresh. User actions write to the repository first and
 * then re-read it, so the list always reflects what was stored. A new order is saved locally and
 * then synced in a coroutine tied to this composition.
 */
/**
 * Desktop orders screen: keeps the remembered screen state, starts the background
 * effects and lays out the orders list, filters, dialogs and alerts.
 */
@Composable
fun DesktopOrdersScreen(
    onOrderClick: (String) -> Unit,
    onToggleFullScreen: () -> Unit,
    isFullScreen: Boolean,
    username: String,
    canCreateOrders: Boolean = false,
    canViewClientPayments: Boolean = false,
    startInOrderEditor: Boolean = false,
    showB2bFilter: Boolean = false,
    startWithB2bFilter: Boolean = false,
) {
    // The repository instance is the key for the ui state, the pending import and the edit and
    // delete targets, so a different repository discards all of them.
    val repository: OrderRepository = rememberAccountOrderRepository()
    // Collecting the cache state makes every new bootstrap snapshot recompose the screen and
    // re-run the effects keyed on its order lists.
    val bootstrapState by OperationsBootstrapCache.state.collectAsState()
    // Coroutines launched in this scope are cancelled when the screen leaves composition, so an
    // unfinished sync after a new order stops with it.
    val syncScope = rememberCoroutineScope()
    // A single API client is kept for the whole composition and shared by the payment load and the
    // post-save sync.
    val operationsApi = remember { OptioOperationsApi() }
    var isShowingArchive by remember { mutableStateOf(false) }

    // The first order list is read synchronously during the first composition. The editor opens at
    // start only when startInOrderEditor and canCreateOrders are both true.
    var uiState by remember(repository) {
            mutableStateOf(
                OrdersUIState(
                    orders = repository.getAllOrders(),
                    isCreatingNewOrder = startInOrderEditor && canCreateOrders,
                )
            )
        }

    var sheetSyncMessage by remember { mutableStateOf<String?>(null) }
    var storageError by remember { mutableStateOf<String?>(null) }
    // Its value is one of the keys of the reload effect below, so a change in the offline sync
    // state reloads orders from the repository.
    val ownedQueue = currentOfflineSyncState()
    var filters by remember { mutableStateOf(OrderFilterState()) }
    // Keyed on startWithB2bFilter, so a new start flag resets any toggle the user made.
    var b2bOnly by remember(startWithB2bFilter) { mutableStateOf(startWithB2bFilter) }
    // Presets are held with plain remember, so they last only as long as this composition.
    var savedFilterPresets by remember { mutableStateOf(defaultOrderFilterPresets()) }
    // The "more" menu opens the choice of the table's column preset; the first preset is the default.
    var choosingColumns by remember { mutableStateOf(false) }
    var columnPreset by remember { mutableStateOf(orderColumnPresets().first()) }
    // A non-null preview means a parsed CSV file is waiting for confirmation. Nothing is written
    // until the user confirms it.
    var pendingBulkImport by remember(repository) { mutableStateOf<OrderBulkImportPreview?>(null) }
    var clientPayments by remember { mutableStateOf<List<OperationClientPaymentDto>>(emptyList()) }
    var paymentAllocationMessage by remember { mutableStateOf<String?>(null) }

    // This is recomputed only when either bootstrap list changes. With no bootstrap data, both
    // lists fall back to empty and the result is empty.
    val serverOrders = remember(
            bootstrapState.data?.salesOrders,
            bootstrapState.data?.recentMovementDocuments
    ) {
            mergeOrderDocumentsForUi(
                bootstrapState.data?.salesOrders.orEmpty(),
                bootstrapState.data?.recentMovementDocuments.orEmpty()
            ).map(OperationMovementDocumentDto::toLocalOrder)
        }
    // The archive view shows only archived local orders. The live view merges local and server
    // orders.
    val displayedOrders = remember(uiState.orders, serverOrders, isShowingArchive) {
            if (isShowingArchive) uiState.orders
            else mergeLocalAndServerOrdersForUi(uiState.orders, serverOrders)
        }
    var editingOrder by remember(repository) { mutableStateOf<LocalOrder?>(null) }
    var deletingOrder by remember(repository) { mutableStateOf<LocalOrder?>(null) }

    // Reloads from the repository when the repository, the sync state or the archive toggle
    // changes, and picks the archived or live list to match the view.
    LaunchedEffect(repository, ownedQueue, isShowingArchive) {
        uiState = uiState.copy(
                orders = if (isShowingArchive) repository.getArchivedOrders()
                else repository.getAllOrders()
            )
    }

    // Closes an open editor if the permission to create orders is withdrawn while the screen is
    // shown.
    LaunchedEffect(canCreateOrders) {
        if (!canCreateOrders && uiState.isCreatingNewOrder) {
            uiState = uiState.copy(isCreatingNewOrder = false)
        }
    }

    // This is keyed on the same bootstrap lists as serverOrders, so the effect sees the value
    // recomputed in the same composition.
    LaunchedEffect(
        bootstrapState.data?.salesOrders,
        bootstrapState.data?.recentMovementDocuments
    ) {
        // An empty server snapshot writes nothing and leaves the current list as it is.
        if (serverOrders.isEmpty()) return@LaunchedEffect
        // Server orders are written into the local store even in the archive view. Only the
        // replacement of the visible list below is skipped there.
        repository.upsertOrders(serverOrders)
        if (!isShowingArchive) {
                uiState = uiState.copy(
                    orders = mergeLocalAndServerOrdersForUi(repository.getAllOrders(), serverOrders)
                )
            }
    }

    // Runs again whenever the permission flips. Without the permission, payments and their message
    // are cleared and no request is made.
    LaunchedEffect(canViewClientPayments) {
        if (!canViewClientPayments) {
            clientPayments = emptyList()
            paymentAllocationMessage = null
            return@LaunchedEffect
        }
        // On failure the previous payments list is kept, and only the message changes.
        operationsApi.listClientPayments()
            .onSuccess { payments ->
                clientPayments = payments
                paymentAllocationMessage = null
            }.onFailure { throwable ->
                val reason = throwable.message.orEmpty().ifBlank {
                        localizedUiText(
                            "сервер недоступен",
                            "сервер қолжетімсіз",
                            "server unavailable",
                            "sunucu kullanılamıyor"
                        )
                    }
                paymentAllocationMessage = localizedUiText(
                            "Платежи не загружены: {reason}",
                            "Төлемдер жүктелмеді: {reason}",
                            "Payments were not loaded: {reason}",
                            "Ödemeler yüklenemedi: {reason}",
                            "reason" to reason
                        )
            }
    }

    // Live list: drop local orders older than 30 days and wait until the next 6 AM.
    // Archive: reload the archived orders every 10 seconds.
    LaunchedEffect(repository, isShowingArchive) {
        // The loop never ends on its own. The effect is cancelled and restarted when the
        // repository or the archive flag changes, so toggling the view interrupts a long delay at
        // once.
        while (true) {
            val now = getPlatformTimeMillis()
            if (!isShowingArchive) {
                // 30 days × 86,400,000 ms per day = 2,592,000,000 ms.
                val thirtyDaysMs = 2_592_000_000L
                repository.deleteOldOrders(
                    now,
                    thirtyDaysMs
                )
                // Re-reads after the cleanup, so deleted orders disappear from the list.
                uiState = uiState.copy(orders = repository.getAllOrders())
                delay(getMillisUntilSixAM())
            } else {
                // The archive list may change through other paths, so it is polled here rather
                // than loaded once.
                uiState = uiState.copy(orders = repository.getArchivedOrders())
                delay(10_000L)
            }
        }
    }

    // The list is rebuilt on each recomposition. The first string of each ColumnDef is its id, the
    // second is its header and the last is its width. The order here is the order handed to
    // DesktopOrdersContent.
    val columns = listOf(
        ColumnDef(
                "id",
                OptioStrings.t(OptioStringKey.OrderColumnNumber),
                120.dp
            ),
        ColumnDef(
                "client",
                OptioStrings.t(OptioStringKey.OrderDocumentClient),
                200.dp
            ),
        ColumnDef(
                "workspace",
                "Рабочая зона",
                170.dp
            ),
        ColumnDef(
                "amount",
                OptioStrings.t(OptioStringKey.OrderDocumentAmount),
                120.dp
            ),
        ColumnDef(
                "paid",
                "Оплачено",
                120.dp
            ),
        ColumnDef(
                "remaining",
                "Остаток",
                120.dp
            ),
        ColumnDef(
                "paymentState",
                "Статус оплаты",
                150.dp
            ),
        ColumnDef(
                "orderTime",
                "Время заказа",
                140.dp
            ),
        ColumnDef(
                "deliveryDate",
                "Дата доставки",
                150.dp
            ),
        ColumnDef(
                "status",
                OptioStrings.t(OptioStringKey.OrderDocumentStatus),
                120.dp
            ),
        ColumnDef(
                "paymentType",
                OptioStrings.t(OptioStringKey.OrderDocumentPayment),
                120.dp
            ),
        ColumnDef(
                "manager",
                OptioStrings.t(OptioStringKey.OrderDocumentCreatedBy),
                120.dp
            ),
        ColumnDef(
                "comment",
                OptioStrings.t(OptioStringKey.VisitCommentLabel),
                200.dp
            )
    )

    // The layout is either-or: while an order is being created, the dialog replaces the list,
    // filters and the other dialogs.
    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        if (uiState.isCreatingNewOrder && canCreateOrders) {
            CreateOrderDialog(
                employeeName = username,
                availableCustomFields = uiState.availableCustomFields,
                onDismiss = { uiState = uiState.copy(isCreatingNewOrder = false) },
                onCreateOrder = {
                            order ->
                        val saved = try {
                            // If saving throws, the alert shows the error, the dialog stays open
                            // and no sync is started.
                            repository.saveOrder(order)
                            uiState = uiState.copy(
                                orders = repository.getAllOrders(),
                                isCreatingNewOrder = false
                            )
                            storageError = null
                            // The block returns the order itself on success so that the sync below
                            // can use it to build messages.
                            order
                        } catch (e: Exception) {
                            storageError = orderStorageErrorMessage(e)
                            null
                        }
                        if (saved != null) {
                            // The sync starts only after a successful local save, so the order is
                            // never lost if the network fails.
                            syncScope.launch {
                                sheetSyncMessage =
                                        runCatching {

                                                // The bootstrap is refreshed first and then the
                                                // local queue of movement documents is uploaded. An
                                                // exception from either step becomes the local-only
                                                // message below.
                                                operationsApi
                                                    .refreshVisibleBootstrap()

                                                val queuedCount =
                                                    uploadMovementOrderDocumentsRemoteQueue(
                                                        repository = repository,
                                                        api = operationsApi
                                                    )

                                                // The number of uploaded or queued documents goes
                                                // into the success message shown above the table.
                                                saved.localSaveCompletionMessage(
                                                        queuedCount = queuedCount
                                                    )
                                            }
                                                .fold(
                                                    onSuccess = { it },
                                                    onFailure = { throwable ->
                                                        saved.localOnlySaveMessage(
                                                            reason = throwable.message.orEmpty()
                                                        )
                                                    }
                                                )
                            }
                        }
                    },
            )
        } else {
            // The filter is recomputed when the orders, the query, the filters or the B2B toggle
            // change. The clock is read at that moment, so time-based filters do not move forward
            // on their own while nothing else changes.
            val filteredOrders =
                    remember(
                            displayedOrders,
                            uiState.searchQuery,
                            filters,
                            b2bOnly
                    ) {
                        val now = getPlatformTimeMillis()
                        displayedOrders.filter { order ->
                            val sourceMatches =
                                    !b2bOnly ||
                                            order.source == "B2B"
                            sourceMatches &&
                                    order.matchesSearch(
                                            query = uiState.searchQuery
                                        ) &&
                                    order.matchesFilters(
                                            filters = filters,
                                            now = now
                                        )
                        }
                    }
            // The chip appears only when showB2bFilter is set. A b2bOnly value that starts as true
            // still filters the list even when the chip is hidden.
            if (showB2bFilter) {
                FilterChip(
                    selected = b2bOnly,
                    onClick = { b2bOnly = !b2bOnly },
                    label = { Text(orderText(OptioStringKey.ModeB2bLabel)) },
                )
            }
            // Options are taken from all displayed orders, not the filtered ones, so the choices
            // stay the same as filters narrow the list.
            val sourceOptions =
                    displayedOrders
                        .distinctOptionsBy { it.source }
            val paymentTypeOptions =
                    displayedOrders
                        .distinctOptionsBy { it.paymentType }
            val managerOptions =
                    displayedOrders
                        .distinctOptionsBy { it.manager }

            // The header gets totals for the whole list and for the filtered list, plus the sum of
            // amounts of the filtered orders only.
            DesktopOrdersTopMain(
                searchQuery = uiState.searchQuery,
                onSearchChange = { query ->
                            uiState =
                                    uiState.copy(
                                        searchQuery = query
                                    )
                        },
                filters = filters,
                onFiltersChange = { filters = it },
                statusOptions = displayedOrders.distinctOptionsBy { it.status },
                paymentOptions =
                    paymentTypeOptions,
                managerOptions = managerOptions,
                savedFilterPresets = savedFilterPresets,
                onSaveFilterPreset = {
                            val preset = SavedOrderFilterPreset(
                                "orders-filter-" + getPlatformTimeMillis(),
                                buildOrderFilterPresetTitle(
                                    uiState.searchQuery,
                                    filters,
                                    savedFilterPresets.size + 1
                                ),
                                uiState.searchQuery.trim(),
                                filters
                            )
                            // Newest first, titles compared case-insensitively, at most 6 presets.
                            savedFilterPresets =
                                    (listOf(preset) + savedFilterPresets)
                                        .distinctBy { it.title.lowercase(Locale.ROOT) }
                                        .take(6)
                        },
                onApplyFilterPreset = { preset ->
                            filters = preset.filters
                            uiState = uiState.copy(searchQuery = preset.searchQuery)
                        },
                onRemoveFilterPreset = { name: String ->
                            savedFilterPresets =
                                    savedFilterPresets.filterNot { preset ->
                                        preset.id == name
                                    }
                        },
                totalOrderCount = displayedOrders.size,
                filteredOrderCount = filteredOrders.size,
                filteredAmount =
                    filteredOrders.sumOf {
                            it.amount
                        },
                onToggleFullScreen = onToggleFullScreen,
                isFullScreen = isFullScreen,
                onOrderClick = onOrderClick,
                canCreateOrders = canCreateOrders,
                onCreateOrder = {
                            if (canCreateOrders) {
                                // Checks the permission again, so the callback does nothing for a
                                // user who may not create orders.
                                uiState = uiState.copy(isCreatingNewOrder = true)
                            }
                        },
                onManageFields = { choosingColumns = true },
                isShowingArchive = isShowingArchive,
                onArchiveClick = { isShowingArchive = !isShowingArchive },
                onClearArchive = {
                            repository.clearArchive()
                            uiState = uiState.copy(orders = emptyList())
                        },
            )
            // The content gets the filtered orders and the payments data, and it reports changes
            // back through callbacks that write to the repository.
            DesktopOrdersContent(
                    columns = columns.filter { columnPreset.columnIds?.contains(it.id) ?: true },
                    displayedOrders = filteredOrders,
                    sheetSyncMessage = sheetSyncMessage,
                    clientPayments = clientPayments,
                    paymentAllocationMessage = paymentAllocationMessage,
                    canViewClientPayments = canViewClientPayments,
                    onImportCsv = {
                            val file = pickCsvTextFile()
                            if (file == null) {
                                // A null pick on desktop leaves the message unchanged. On other
                                // platforms it shows the desktop-only notice.
                                if (!isDesktop()) {
                                    sheetSyncMessage = OptioStrings.t(OptioStringKey.OrderCsvDesktopOnly)
                                }
                            } else {
                                val parsed = parseOrdersCsv(file.content)
                                // When no orders are parsed, all parse errors are joined with "; "
                                // into the message. Otherwise the result waits in the preview
                                // dialog.
                                if (parsed.orders.isEmpty()) {
                                    sheetSyncMessage = orderText(
                                            OptioStringKey.OrderCsvNoOrdersFound,
                                            "file" to file.name,
                                            "errors" to parsed.errors.joinToString("; ")
                                        )
                                } else {
                                    pendingBulkImport = OrderBulkImportPreview(file.name, parsed)
                                }
                            }
                        },
                    onBulkStatusChange = { orders: List<LocalOrder>, status: String ->
                            repository.upsertOrders(orders.map { it.copy(status = status) })
                            uiState = uiState.copy(orders = repository.getAllOrders())
                            syncScope.launch { pushOrderStatus(operationsApi, orders, status)?.let { sheetSyncMessage = it } }
                        },
                    onStatusChange = { orderId: String, status: String ->
                            repository.getAllOrders().firstOrNull { it.id == orderId }?.let { stored ->
                                repository.upsertOrders(listOf(stored.copy(status = status)))
                            }
                            uiState = uiState.copy(orders = repository.getAllOrders())
                            syncScope.launch { pushOrderStatus(operationsApi, displayedOrders.filter { it.id == orderId }, status)?.let { sheetSyncMessage = it } }
                        },
                    onEditOrder = { order -> editingOrder = order },
                    onDeleteOrder = { order -> deletingOrder = order },
                    onOrderClick = onOrderClick,
                )

            if (choosingColumns) {
                AdaptiveFormAlert(
                    onDismissRequest = { choosingColumns = false },
                    title = { Text(localizedUiText("Колонки таблицы", "Кесте бағандары", "Table columns", "Tablo sütunları")) },
                    text = {
                        Column {
                            orderColumnPresets().forEach { preset ->
                                TextButton(onClick = { columnPreset = preset; choosingColumns = false }) {
                                    Text((if (preset.columnIds == columnPreset.columnIds) "✓ " else "") + preset.title)
                                }
                            }
                        }
                    },
                    confirmButton = {},
                    dismissButton = {
                        TextButton(onClick = { choosingColumns = false }) {
                            Text(localizedUiText("Отмена", "Болдырмау", "Cancel", "İptal"))
                        }
                    },
                )
            }

            // Cancel only clears the preview. Confirm upserts every parsed order, so rows with
            // existing ids are updated rather than duplicated.
            pendingBulkImport?.let { preview ->
                OrderBulkImportPreviewDialog(
                    preview,
                    { pendingBulkImport = null },
                    {
                        repository.upsertOrders(preview.result.orders)
                        uiState = uiState.copy(orders = repository.getAllOrders())
                        // The message has the file name and the count of imported orders, plus at
                        // most the first three parse errors. For example, with five errors only
                        // three are shown.
                        sheetSyncMessage = buildString {
                            append(
                                orderText(
                                    OptioStringKey.OrderCsvImportedUpdated,
                                    "file" to preview.fileName,
                                    "count" to preview.result.orders.size.toString()
                                )
                            )
                            if (preview.result.errors.isNotEmpty()) {
                                append(
                                    orderText(
                                        OptioStringKey.OrderCsvErrorsPrefix,
                                        "errors" to preview.result.errors.take(3).joinToString("; ")
                                    )
                                )
                            }
                        }
                        // Clearing the preview closes the dialog only after the write and the
                        // message are done.
                        pendingBulkImport = null
                    }
                )
            }

            // If the save throws, the dialog stays open with its changes, and the exception
            // message goes to the error alert.
            editingOrder?.let { order ->
                LocalOrderEditDialog(
                    order,
                    { editingOrder = null },
                    { updated: LocalOrder ->
                        try {
                            repository.upsertOrders(listOf(updated))
                            uiState = uiState.copy(orders = repository.getAllOrders())
                            editingOrder = null
                        } catch (error: Exception) {
                            storageError = error.message
                        }
                    }
                )
            }

            // Deleting touches only this device. The order is first removed from the offline sync
            // queue and then from the repository.
            deletingOrder?.let { order ->
                AdaptiveFormAlert(
                    onDismissRequest = { deletingOrder = null },
                    title = {
                        Text(
                            localizedUiText(
                                "Удалить заказ?",
                                "Тапсырысты жою?",
                                "Delete order?",
                                "Sipariş silinsin mi?"
                            )
                        )
                    },
                    text = {
                        Text(
                            localizedUiText(
                                "{order} будет удалён только с этого устройства. Серверные заказы удалять здесь нельзя.",
                                "{order} тек осы құрылғыдан жойылады. Сервердегі тапсырыстарды мұнда жоюға болмайды.",
                                "{order} will be deleted only from this device. Server orders cannot be deleted here.",
                                "{order} yalnızca bu cihazdan silinecek. Sunucu siparişleri buradan silinemez.",
                                "order" to order.clientName.ifBlank { order.id }
                            )
                        )
                    },
                    confirmButton = {
                        Button(
                            onClick = {
                                // Only a pending order that is not being replayed may be removed locally.
                                val removed = try {
                                    // If removal from the queue throws, the repository is not
                                    // touched and the delete dialog stays open behind the error
                                    // alert.
                                    OfflineSyncQueue.removePendingOrder(order.id)
                                    true
                                } catch (error: Exception) {
                                    // A replay-lock failure shows its own message. Any other
                                    // exception gets the generic localized retry text.
                                    storageError =
                                            if (error is OrderReplayLockedException) error.message
                                            else localizedUiText(
                                                "Не удалось удалить заказ с устройства. Повторите попытку.",
                                                "Тапсырысты құрылғыдан жою мүмкін болмады. Қайталаңыз.",
                                                "Could not delete the order from this device. Retry.",
                                                "Sipariş bu cihazdan silinemedi. Tekrar deneyin."
                                            )
                                    false
                                }
                                if (removed) {
                                    // The order is deleted from the repository only after the
                                    // queue accepted the removal, so it never stays queued for
                                    // upload once it is gone locally.
                                    repository.deleteOrder(order.id)
                                    uiState = uiState.copy(orders = repository.getAllOrders())
                                    sheetSyncMessage = localizedUiText(
                                            "Локальный заказ {id} удалён",
                                            "{id} жергілікті тапсырысы жойылды",
                                            "Local order {id} was deleted",
                                            "Yerel {id} siparişi silindi",
                                            "id" to order.id
                                        )
                                    // Closing the dialog only on success lets the user try again
                                    // after a failure.
                                    deletingOrder = null
                                }
                            }
                        ) {
                            Text(localizedUiText("Удалить", "Жою", "Delete", "Sil"))
                        }
                    },
                    dismissButton = {
                        TextButton(onClick = { deletingOrder = null }) {
                            Text(localizedUiText("Отмена", "Болдырмау", "Cancel", "İptal"))
                        }
                    },
                )
            }
        }
    }

    // This alert sits outside the Column, so storage errors show in both the editor and list
    // branches. Either button clears the error.
    storageError?.let { error ->
        AdaptiveFormAlert(
            onDismissRequest = { storageError = null },
            title = { Text(localizedUiText("Ошибка", "Қате", "Error", "Hata")) },
            text = { Text(error) },
            confirmButton = {
                TextButton(onClick = { storageError = null }) {
                    Text("OK")
                }
            },
            dismissButton = {},
        )
    }
}

/*
 * Both functions concatenate two lists and then drop duplicates with distinctBy, which keeps the
 * first occurrence, so the earlier list wins any clash. They share no state and can be called in
 * any order.
 */
// Merging of sales and movement documents, and of local and server orders,
// for the desktop orders screen.

fun mergeOrderDocumentsForUi(
    salesOrders: List<OperationMovementDocumentDto>,
    recentMovementDocuments: List<OperationMovementDocumentDto>,
): List<OperationMovementDocumentDto> {
    val normalizedSales = salesOrders
    // Only SALE or ORDER types pass, in any letter case, so "order" is kept and "RETURN" is
    // dropped.
    val normalizedRecentOrders = recentMovementDocuments.filter {
        it.type.equals("SALE", ignoreCase = true) || it.type.equals("ORDER", ignoreCase = true)
    }
    // Sales orders come first, so on a shared id the sales copy is kept.
    return (normalizedSales + normalizedRecentOrders).distinctBy { it.id }
}

fun mergeLocalAndServerOrdersForUi(
    localOrders: List<LocalOrder>,
    serverOrders: List<LocalOrder>,
): List<LocalOrder> {
    // Blank values are skipped, so a blank local id or number never matches a server order.
    val serverKnownIds = buildSet {
        serverOrders.forEach { order ->
            if (order.id.isNotBlank()) add(order.id)
            if (order.serverDocumentId.isNotBlank()) add(order.serverDocumentId)
            if (order.serverDocumentNumber.isNotBlank()) add(order.serverDocumentNumber)
        }
    }
    // A local order stays only while it has no server link and the server doesn't know it yet.
    val pendingLocalOrders = localOrders
        .filterNot { local ->
            val hasDocumentLink = local.serverDocumentId.isNotBlank() ||
                local.id in serverKnownIds ||
                local.serverDocumentNumber in serverKnownIds
            hasDocumentLink
        }
    return (pendingLocalOrders + serverOrders)
        .distinctBy { it.serverDocumentId.ifBlank { it.id } }
}

/*
 * A private Compose dialog for editing a local order's client name, amount, payment type and
 * comment. The edits are held in local state and handed back as an edited copy of the order
 * through onSave only when Save is pressed. Dismissing the dialog or pressing Cancel calls
 * onDismiss and drops the edits. Whether the dialog closes after saving is up to the caller.
 */
@Composable
internal fun LocalOrderEditDialog(
    order: LocalOrder,
    onDismiss: () -> Unit,
    onSave: (LocalOrder) -> Unit,
) {
    // Keying remember on order.id means that showing the dialog for a different order throws away
    // the typed edits and reloads the fields from that order, while recomposition with the same id
    // keeps them.
    var clientName by remember(order.id) { mutableStateOf(order.clientName) }
    // The amount is edited as a whole-number string, and toLong drops any fractional part, so the
    // field starts with the integer portion.
    var amount by remember(order.id) { mutableStateOf(order.amount.toLong().toString()) }
    var paymentType by remember(order.id) { mutableStateOf(order.paymentType) }
    var comment by remember(order.id) { mutableStateOf(order.comment) }
    // Since the amount field keeps only digits, parsing fails only for empty text or a number too
    // large for Long, such as twenty nines. Saving also needs a non-blank client name.
    val parsedAmount = amount.toLongOrNull()
    val canSave = clientName.isNotBlank() && parsedAmount != null && parsedAmount >= 0

    AdaptiveFormAlert(
        onDismissRequest = onDismiss,
        title = {
            Text(localizedUiText("Редактировать заказ", "Тапсырысты өңдеу", "Edit order", "Siparişi düzenle"))
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // localizedUiText picks one of the Russian, Kazakh, English and Turkish variants
                // given in that order.
                Text(
                    localizedUiText(
                        "Изменения сохранятся на устройстве до синхронизации.",
                        "Өзгерістер синхрондауға дейін құрылғыда сақталады.",
                        "Changes will stay on this device until synchronization.",
                        "Değişiklikler senkronizasyona kadar bu cihazda tutulur.",
                    ),
                    fontSize = 12.sp,
                )
                OutlinedTextField(
                    value = clientName,
                    onValueChange = { clientName = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(localizedUiText("Клиент", "Клиент", "Client", "Müşteri")) },
                    singleLine = true,
                )
                // Non-digit characters are dropped as the user types, so pasting "1 500" or
                // "15.00" both become "1500".
                OutlinedTextField(
                    value = amount,
                    onValueChange = { amount = it.filter { c -> c.isDigit() } },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(localizedUiText("Сумма", "Сома", "Amount", "Tutar")) },
                    singleLine = true,
                    isError = amount.isNotBlank() && parsedAmount == null,
                )
                OutlinedTextField(
                    value = paymentType,
                    onValueChange = { paymentType = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(localizedUiText("Способ оплаты", "Төлем түрі", "Payment type", "Ödeme türü")) },
                    singleLine = true,
                )
                // Payment type and comment have no validation and may be left empty; only
                // surrounding whitespace is trimmed on save.
                OutlinedTextField(
                    value = comment,
                    onValueChange = { comment = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(localizedUiText("Комментарий", "Түсініктеме", "Comment", "Yorum")) },
                    minLines = 2,
                    maxLines = 4,
                )
            }
        },
        confirmButton = {
            Button(
                enabled = canSave,
                onClick = {
                    onSave(
                        order.copy(
                            clientName = clientName.trim(),
                            amount = parsedAmount!!.toDouble(),
                            paymentType = paymentType.trim(),
                            comment = comment.trim(),
                        ),
                    )
                },
            ) {
                // Save passes a copy with trimmed text fields and the parsed amount. The non-null
                // assertion relies on the button being enabled only when canSave is true.
                Text(localizedUiText("Сохранить", "Сақтау", "Save", "Kaydet"))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // Cancel calls the same onDismiss as dismissing the alert, so unsaved edits are
                // dropped.
                Text(localizedUiText("Отмена", "Бас тарту", "Cancel", "İptal"))
            }
        },
    )
}

/*
 * Computes summary figures from the preview's parsed orders and row errors, then passes text to
 * AdaptiveFormAlert's title, content and button slots. The dialog stores no state, so every figure
 * is recomputed from the preview on each recomposition. The caller's onConfirm runs only from the
 * confirm button, which stays disabled until at least one order parsed. The same onDismiss serves
 * both the cancel button and the alert's own dismiss request.
 */
// Previews a bulk order import: totals, duplicate IDs, the first orders and
// row errors, with confirm and dismiss buttons.

@Composable
internal fun OrderBulkImportPreviewDialog(
    preview: OrderBulkImportPreview,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    val orders = preview.result.orders
    val errors = preview.result.errors
    // Amounts are summed first and then converted with toLong. For fractional amounts the total is
    // truncated, not rounded, so 100.6 + 200.6 shows as 301.
    val totalAmount = orders.sumOf { it.amount }.toLong()
    // Names are trimmed and lowercased before counting, so "Client A" and " client a " count as
    // one customer. Blank names are dropped rather than counted as a client.
    val uniqueClients = orders
        .map { it.clientName.trim().lowercase() }
        .filter { it.isNotBlank() }
        .toSet()
        .size
    // groupBy keeps the order in which IDs first appear, so the duplicate keys follow file order.
    // The six IDs listed below are therefore the earliest repeated ones, not an arbitrary pick.
    val duplicateIds = orders
        .groupBy { it.id }
        .filterValues { it.size > 1 }
        .keys
    // Orders with no product lines are only counted here; they stay in the list and are still
    // imported on confirm.
    val withoutLines = orders.count { it.lines.isEmpty() }

    AdaptiveFormAlert(
        onDismissRequest = onDismiss,
        title = {
            Text(
                localizedUiText(
                    "Импорт заказов",
                    "Тапсырыстарды импорттау",
                    "Import orders",
                    "Siparişleri içe aktar",
                ),
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Each localizedUiText call passes the same message in Russian, Kazakh, English
                // and Turkish. The braced placeholders are paired by name with the values that
                // follow.
                Text(
                    localizedUiText(
                        "{file}: готово к импорту {orders}, ошибок {errors}",
                        "{file}: импортқа {orders} дайын, қате {errors}",
                        "{file}: {orders} ready to import, {errors} errors",
                        "{file}: içe aktarmaya hazır {orders}, hata {errors}",
                        "file" to preview.fileName,
                        "orders" to orders.size.toString(),
                        "errors" to errors.size.toString(),
                    ),
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    localizedUiText(
                        "Сумма: {amount} ₸ · клиентов: {clients} · без товарных строк: {withoutLines}",
                        "Сома: {amount} ₸ · клиенттер: {clients} · тауар жолдары жоқ: {withoutLines}",
                        "Amount: {amount} ₸ · customers: {clients} · without product lines: {withoutLines}",
                        "Tutar: {amount} ₸ · müşteriler: {clients} · ürün satırı olmayan: {withoutLines}",
                        "amount" to totalAmount.toString(),
                        "clients" to uniqueClients.toString(),
                        "withoutLines" to withoutLines.toString(),
                    ),
                    fontSize = 12.sp,
                    color = Color(0xFF667085),
                )
                // The duplicate warning appears only when some ID repeats. It is cut to six IDs
                // and, unlike the order and error lists, gives no count of the rest.
                if (duplicateIds.isNotEmpty()) {
                    Text(
                        localizedUiText(
                            "Дубликаты ID в файле: {ids}",
                            "Файлдағы қайталанатын ID: {ids}",
                            "Duplicate IDs in the file: {ids}",
                            "Dosyadaki yinelenen kimlikler: {ids}",
                            "ids" to duplicateIds.take(6).joinToString(", "),
                        ),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = Color(0xFFB54708),
                    )
                }
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Order rows are built by plain string interpolation, so they are not
                    // localized. The amount is truncated the same way as the total, and status
                    // appears in its string form.
                    orders.take(8).forEach { order ->
                        Text(
                            "${order.id}: ${order.clientName} · ${order.amount.toLong()} ₸ · ${order.status}",
                            fontSize = 12.sp,
                        )
                    }
                    // With 11 orders, eight rows appear, followed by "+ 3 more orders"; at exactly
                    // 8 no remainder line is shown.
                    if (orders.size > 8) {
                        Text(
                            localizedUiText(
                                "+ еще {count} заказов",
                                "+ тағы {count} тапсырыс",
                                "+ {count} more orders",
                                "+ {count} sipariş daha",
                                "count" to (orders.size - 8).toString(),
                            ),
                            fontSize = 12.sp,
                            color = Color(0xFF667085),
                        )
                    }
                }
                if (errors.isNotEmpty()) {
                    Text(
                        localizedUiText(
                            "Ошибки строк",
                            "Жол қателері",
                            "Row errors",
                            "Satır hataları",
                        ),
                        fontWeight = FontWeight.Bold,
                        color = Color(0xFFB42318),
                    )
                    // The first eight errors are joined with newlines into one Text block, each in
                    // its string form.
                    Text(
                        errors.take(8).joinToString("\n"),
                        fontSize = 12.sp,
                        color = Color(0xFFB42318),
                    )
                    // The errors use the same cap of eight as the order rows, so 10 errors show
                    // eight lines and "+ 2 more errors".
                    if (errors.size > 8) {
                        Text(
                            localizedUiText(
                                "+ еще {count} ошибок",
                                "+ тағы {count} қате",
                                "+ {count} more errors",
                                "+ {count} hata daha",
                                "count" to (errors.size - 8).toString(),
                            ),
                            fontSize = 12.sp,
                            color = Color(0xFFB42318),
                        )
                    }
                }
            }
        },
        confirmButton = {
            Button(onClick = onConfirm, enabled = orders.isNotEmpty()) {
                // The count covers only parsed orders; errors are not included. A file with
                // nothing but errors shows "Import 0" on a disabled button.
                Text(
                    localizedUiText(
                        "Импортировать {count}",
                        "{count} импорттау",
                        "Import {count}",
                        "{count} içe aktar",
                        "count" to orders.size.toString(),
                    ),
                )
            }
        },
        dismissButton = {
            OutlinedButton(onClick = onDismiss) {
                // Cancel calls the same onDismiss as a dismiss request from outside the dialog, so
                // the caller cannot tell the two apart.
                Text(
                    localizedUiText(
                        "Отмена",
                        "Болдырмау",
                        "Cancel",
                        "İptal",
                    ),
                )
            }
        },
    )
}

/*
 * Turns locally stored and server-side orders into searchable, filterable lists and user-facing
 * sync messages. Server movement documents become LocalOrder values through toLocalOrder. Screens
 * then narrow them with matchesSearch and matchesFilters, which share the "Все" sentinel.
 * distinctOptionsBy supplies the dropdown values, and the preset helpers supply ready-made and
 * auto-titled filter combinations.
 */
/**
 * Returns the delay until the next 06:00 in day-aligned epoch time. At 05:00 it returns 3,600,000;
 * at 07:00 it rolls over a day and returns 82,800,000. At exactly 06:00 the >= check yields a full
 * 86,400,000 rather than zero.
 */
fun getMillisUntilSixAM(): Long {
    val now = getPlatformTimeMillis()
    val oneDay = 24 * 60 * 60 * 1000L
    val startOfToday = now - (now % oneDay)
    // Note: Basic UTC assumption
    var targetTime = startOfToday + (6 * 60 * 60 * 1000L)

    if (now >= targetTime) {
        targetTime += oneDay
    }
    return targetTime - now
}

/**
 * Prepends the "Все" option so an empty order list still yields a one-item list. Values are
 * trimmed before blanks are dropped and duplicates removed, so " A" and "A" collapse into one
 * entry.
 */
internal fun List<LocalOrder>.distinctOptionsBy(selector: (LocalOrder) -> String): List<String> = listOf("Все") +
    map(selector)
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .distinct()
        .sorted()

/**
 * Fixed ids keep these built-in presets stable and distinguishable from user-saved ones. Each
 * preset sets only the one filter it names.
 */
internal fun defaultOrderFilterPresets(): List<SavedOrderFilterPreset> {
    return listOf(
        SavedOrderFilterPreset(
            id = "orders-default-today",
            title = "Сегодня",
            searchQuery = "",
            filters = OrderFilterState(period = OrderPeriodFilter.TODAY)
        ),
        SavedOrderFilterPreset(
            id = "orders-default-with-products",
            title = "С товарами",
            searchQuery = "",
            filters = OrderFilterState(withLinesOnly = true)
        ),
        SavedOrderFilterPreset(
            id = "orders-default-month",
            title = "30 дней",
            searchQuery = "",
            filters = OrderFilterState(period = OrderPeriodFilter.MONTH)
        )
    )
}

/**
 * A blank or whitespace-only query matches every order. Otherwise any single field, line product
 * name or SKU, or dynamic field id, label or value containing the trimmed query, ignoring case, is
 * enough. A null warehouseId never matches.
 */
private fun LocalOrder.matchesSearch(query: String): Boolean {
    val normalizedQuery = query.trim()
    if (normalizedQuery.isBlank()) return true
    return clientName.contains(normalizedQuery, ignoreCase = true) ||
        id.contains(normalizedQuery, ignoreCase = true) ||
        manager.contains(normalizedQuery, ignoreCase = true) ||
        status.contains(normalizedQuery, ignoreCase = true) ||
        paymentType.contains(normalizedQuery, ignoreCase = true) ||
        warehouseId?.contains(normalizedQuery, ignoreCase = true) == true ||
        warehouseName.contains(normalizedQuery, ignoreCase = true) ||
        serverDocumentId.contains(normalizedQuery, ignoreCase = true) ||
        serverDocumentNumber.contains(normalizedQuery, ignoreCase = true) ||
        documentDate.contains(normalizedQuery, ignoreCase = true) ||
        comment.contains(normalizedQuery, ignoreCase = true) ||
        lines.any { line ->
            line.productName.contains(normalizedQuery, ignoreCase = true) ||
                line.sku.contains(normalizedQuery, ignoreCase = true)
        } ||
        dynamicFields.any { field -> field.id.contains(normalizedQuery, ignoreCase = true) || field.label.contains(normalizedQuery, ignoreCase = true) || field.value.contains(normalizedQuery, ignoreCase = true) }
}

/**
 * "Все" disables a text filter; other values must equal the order's field, ignoring case. WEEK and
 * MONTH are rolling windows back from now, so MONTH at now=40 days keeps orders dated 10 days or
 * later. TODAY starts at the day boundary computed by startOfLocalDayMillis.
 */
private fun LocalOrder.matchesFilters(filters: OrderFilterState, now: Long): Boolean {
    if (filters.status != "Все" && !status.equals(filters.status, ignoreCase = true)) return false
    if (filters.paymentType != "Все" && !paymentType.equals(filters.paymentType, ignoreCase = true)) return false
    if (filters.manager != "Все" && !manager.equals(filters.manager, ignoreCase = true)) return false
    if (filters.withLinesOnly && lines.isEmpty()) return false
    return when (filters.period) {
        OrderPeriodFilter.ALL -> true
        OrderPeriodFilter.TODAY -> date >= now.startOfLocalDayMillis()
        OrderPeriodFilter.WEEK -> date >= now - 7L * 24L * 60L * 60L * 1000L
        OrderPeriodFilter.MONTH -> date >= now - 30L * 24L * 60L * 60L * 1000L
    }
}

/**
 * Parts follow a fixed order joined by " · ". For example, query "milk" plus status "New" and
 * withLinesOnly gives "Поиск: milk · New · с товарами". With nothing set, index 3 gives "Фильтр
 * 3".
 */
internal fun buildOrderFilterPresetTitle(searchQuery: String, filters: OrderFilterState, index: Int): String {
    val parts = buildList {
        searchQuery.trim().takeIf { it.isNotBlank() }?.let { add("Поиск: ${it.take(16)}") }
        if (filters.status != "Все") add(filters.status)
        if (filters.period != OrderPeriodFilter.ALL) add(filters.period.title)
        if (filters.paymentType != "Все") add(filters.paymentType)
        if (filters.manager != "Все") add(filters.manager.take(16))
        if (filters.withLinesOnly) add("с товарами")
    }
    return parts.joinToString(" · ").ifBlank { "Фильтр $index" }
}

/**
 * Truncates to the start of the 24-hour block containing this timestamp, so 1.5 days becomes 1
 * day.
 */
private fun Long.startOfLocalDayMillis(): Long = this - (this % (24L * 60L * 60L * 1000L))

/**
 * The visible id prefers the document number and falls back to the server id. Both values are also
 * kept as serverDocumentNumber and serverDocumentId so search finds either one. The manager column
 * shows the warehouse name, and the payment type is always the sale-document label.
 */
internal fun OperationMovementDocumentDto.toLocalOrder(): LocalOrder {
    val historyId = number.ifBlank { id }
    return LocalOrder(
        id = historyId,
        clientName = counterpartyName.ifBlank { OptioStrings.t(OptioStringKey.OrderCounterpartyMissing) },
        amount = amountTenge.toDouble(),
        date = createdAt,
        status = status,
        manager = warehouseName.ifBlank { OptioStrings.t(OptioStringKey.OrderDefaultManager) },
        paymentType = OptioStrings.t(OptioStringKey.OrderPaymentDocumentSale),
        organizationId = organizationId,
        counterpartyId = counterpartyId.orEmpty(),
        sourceVisitId = sourceVisitId,
        orderChannel = orderChannel.orEmpty(),
        warehouseId = warehouseId,
        warehouseName = warehouseName,
        documentDate = documentDate,
        comment = comment,
        lines = items.map { item ->
            LocalOrderLine(
                productId = item.productId.orEmpty(),
                productName = item.productName,
                quantity = item.quantity,
                priceTenge = item.priceTenge,
                amountTenge = item.amountTenge.takeIf { it > 0L } ?: kotlin.math.round(item.quantity * 1000).toLong() * item.priceTenge / 1000,
                comment = item.comment
            )
        },
        serverDocumentId = id,
        serverDocumentNumber = number
    )
}

/**
 * A missing sync item means the order exists only locally. The in-progress states share the
 * queued message, and the error-like states defer to buildOrderSyncFailureMessage.
 */
fun OfflineSyncItem?.toOrderSyncMessage(orderId: String): String = when (this?.status) {
    null -> orderMessage(OptioStringKey.OrderSyncSavedLocalMessage, orderId)
    OfflineSyncStatus.PENDING,
    OfflineSyncStatus.READY_TO_SEND,
    OfflineSyncStatus.SYNCING,
    OfflineSyncStatus.SENDING -> orderMessage(OptioStringKey.OrderSyncQueuedMessage, orderId)
    OfflineSyncStatus.SENT -> orderMessage(OptioStringKey.OrderSyncSentMessage, orderId)
    OfflineSyncStatus.FAILED,
    OfflineSyncStatus.CONFLICT,
    OfflineSyncStatus.BLOCKED,
    OfflineSyncStatus.NEEDS_REVIEW -> this.buildOrderSyncFailureMessage(orderId)
}

/*
 * Builds localized order messages by filling placeholders in OptioStrings text, and adds trimmed,
 * deduplicated detail to the order's sync-rejection message.
 */
internal fun OfflineSyncItem.buildOrderSyncFailureMessage(orderId: String): String {
    // Blank parts are dropped and repeats merged, so if userMessage and lastError are both
    // "Timeout", detail is just "Timeout".
    val detail = listOf(userMessage, actionHint, lastError)
        .map(String::trim)
        .filter(String::isNotBlank)
        .distinct()
        .joinToString(" ")
    val base = orderMessage(OptioStringKey.OrderSyncRejectedMessage, orderId)

    // With no detail, the base is returned without a trailing space.
    return if (detail.isBlank()) base else "$base $detail"
}

internal fun orderMessage(key: OptioStringKey, orderId: String): String =
    OptioStrings.t(key).replace("{id}", orderId)

// Replaces each "{name}" placeholder in the localized text with its paired value.
internal fun orderText(key: OptioStringKey, vararg values: Pair<String, String>): String =
    values.fold(OptioStrings.t(key)) { message, (token, value) ->
        message.replace("{$token}", value)
    }

/*
 * Handlers for the orders screen that read and write Compose MutableState holders passed in by the
 * caller, so each handler triggers recomposition by assigning a new value. Status handlers update
 * the in-memory order list, persist through OrderRepository and set sheetSyncMessage. Saving an
 * edit first goes through OfflineSyncQueue; only when that succeeds are the repository and the UI
 * updated.
 */
// Event handlers of the orders screen: search, filters, saved presets, status changes,
// editing, deleting and saving orders.
private fun onSearchQueryChanged(uiState: MutableState<OrdersUIState>, newQuery: String) {
    uiState.value = uiState.value.copy(searchQuery = newQuery)
}

private fun onFiltersChanged(
    filters: MutableState<OrderFilterState>,
    state: OrderFilterState
) {
    filters.value = state
}

private fun onPresetApplied(
    filters: MutableState<OrderFilterState>,
    uiState: MutableState<OrdersUIState>,
    preset: SavedOrderFilterPreset
) {
    filters.value = preset.filters
    // A preset restores both the filters and the search query, so applying it replaces any query
    // the user had typed.
    uiState.value = uiState.value.copy(searchQuery = preset.searchQuery)
}

private fun onPresetDeleted(
    savedFilterPresets: MutableState<List<SavedOrderFilterPreset>>,
    id: String
) {
    // Removes every preset with this id; an unknown id reassigns an equal list.
    val updatedPresets = savedFilterPresets.value.filterNot { it.id == id }
    savedFilterPresets.value = updatedPresets
}

private fun onBulkStatusChanged(
    repository: OrderRepository,
    uiState: MutableState<OrdersUIState>,
    sheetSyncMessage: MutableState<String>,
    orderIds: List<String>,
    status: String
) {
    // The set collapses duplicates, so ["a","a","b"] reports a count of 2, including ids that
    // match no loaded order.
    val ids = orderIds.toSet()
    val updatedOrders = uiState.value.orders.map { order ->
        if (ids.contains(order.id)) order.copy(status = status) else order
    }
    // Only the changed orders are persisted, not the whole list.
    repository.upsertOrders(updatedOrders.filter { it.id in ids })
    uiState.value = uiState.value.copy(orders = updatedOrders)
    sheetSyncMessage.value = localizedUiText(
        ru = "{count} заказ(ов): {status}",
        kk = "{count} тапсырыс: {status}",
        en = "{count} order(s): {status}",
        tr = "{count} sipariş: {status}",
        "count" to ids.size.toString(),
        "status" to status
    )
}

private fun onSingleStatusChanged(
    repository: OrderRepository,
    uiState: MutableState<OrdersUIState>,
    sheetSyncMessage: MutableState<String>,
    orderId: String,
    status: String
) {
    // If no order has this id, the handler returns without saving or setting a message.
    val updatedOrder = uiState.value.orders.firstOrNull { it.id == orderId }?.copy(status = status) ?: return
    repository.saveOrder(updatedOrder)
    uiState.value = uiState.value.copy(
        orders = uiState.value.orders.map { if (it.id == orderId) updatedOrder else it }
    )
    // This message is not passed through localizedUiText, unlike the bulk message.
    sheetSyncMessage.value = "$orderId: $status"
}

private fun onEditOrderRequested(
    editingOrder: MutableState<LocalOrder?>,
    order: LocalOrder
) {
    // Orders with a server document id never open the editor, and editingOrder keeps its previous
    // value.
    if (order.serverDocumentId.isNotBlank()) {
        return
    }
    editingOrder.value = order
}

private fun onDeleteOrderRequested(
    deletingOrder: MutableState<LocalOrder?>,
    order: LocalOrder
) {
    // The same server-document check stops these orders from reaching the delete confirmation.
    if (order.serverDocumentId.isNotBlank()) {
        return
    }
    deletingOrder.value = order
}

private fun onOrderSaved(
    repository: OrderRepository,
    storageError: MutableState<String?>,
    uiState: MutableState<OrdersUIState>,
    sheetSyncMessage: MutableState<String>,
    editingOrder: MutableState<LocalOrder?>,
    updated: LocalOrder
) {
    try {
        // The queue is updated first, so a failure here leaves the repository and UI untouched and
        // editingOrder still set.
        OfflineSyncQueue.updatePendingOrder(updated)
    } catch (error: Exception) {
        // A replay lock shows its own message, which may be null; any other exception shows a
        // generic device-storage message.
        storageError.value = if (error is OrderReplayLockedException) {
            error.message
        } else {
            localizedUiText(
                ru = "Не удалось сохранить изменения на устройстве. Проверьте свободное место и повторите.",
                kk = "Өзгерістерді құрылғыда сақтау мүмкін болмады. Бос орынды тексеріп, қайталаңыз.",
                en = "Could not save changes on this device. Check free space and retry.",
                tr = "Değişiklikler bu cihaza kaydedilemedi. Boş alanı kontrol edip tekrar deneyin."
            )
        }
        return
    }
    repository.saveOrder(updated)
    // Reloads the full list from the repository instead of patching the single order in memory.
    uiState.value = uiState.value.copy(orders = repository.getAllOrders())
    sheetSyncMessage.value = localizedUiText(
        ru = "Заказ {id} обновлён локально",
        kk = "{id} тапсырысы жергілікті жаңартылды",
        en = "Order {id} was updated locally",
        tr = "{id} siparişi yerel olarak güncellendi",
        "id" to updated.id
    )
    // Clearing editingOrder happens only after a successful save.
    editingOrder.value = null
}
