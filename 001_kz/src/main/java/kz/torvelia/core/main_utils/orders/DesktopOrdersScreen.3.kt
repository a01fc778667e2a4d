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
package kz.torvelia.core.main_utils.orders

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kz.torvelia.core.OrderRepository
import kz.torvelia.core.files.pickCsvTextFile
import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.isDesktop
import kz.torvelia.core.main_utils.AdaptiveFormAlert
import kz.torvelia.core.main_utils.orders.components.DesktopOrdersContent
import kz.torvelia.core.main_utils.orders.components.DesktopOrdersTopMain
import kz.torvelia.core.main_utils.orders.components.OrderFilterState
import kz.torvelia.core.main_utils.orders.components.SavedOrderFilterPreset
import kz.torvelia.core.main_utils.orders.models.ColumnDef
import kz.torvelia.core.operations.OfflineSyncQueue
import kz.torvelia.core.operations.OperationClientPaymentDto
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.OrderReplayLockedException
import kz.torvelia.core.operations.currentOfflineSyncState
import kz.torvelia.core.rememberAccountOrderRepository
import kz.torvelia.core.utils.model.LocalOrder
import kz.torvelia.core.utils.model.OrdersUIState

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
                                    matchesSearch(
                                            order = order,
                                            query = uiState.searchQuery
                                        ) &&
                                    matchesFilters(
                                            order = order,
                                            filter = filters,
                                            nowMillis = now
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
                filter = filters,
                onFilterChange = { filters = it },
                sourceOptions = sourceOptions,
                paymentTypeOptions =
                    paymentTypeOptions,
                managerOptions = managerOptions,
                presets = savedFilterPresets,
                onSavePreset = {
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
                onApplyPreset = { preset ->
                            filters = preset.filters
                            uiState = uiState.copy(searchQuery = preset.searchQuery)
                        },
                onDeletePreset = { name: String ->
                            savedFilterPresets =
                                    savedFilterPresets.filterNot { preset ->
                                        preset.title == name
                                    }
                        },
                totalCount = displayedOrders.size,
                visibleCount = filteredOrders.size,
                visibleAmount =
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
                onRefresh = {},
                isShowingArchive = isShowingArchive,
                onToggleArchive = { isShowingArchive = !isShowingArchive },
                onClearArchive = {
                            repository.clearArchive()
                            uiState = uiState.copy(orders = emptyList())
                        },
            )
            // The content gets the filtered orders and the payments data, and it reports changes
            // back through callbacks that write to the repository.
            DesktopOrdersContent(
                    columns = columns,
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
                        },
                    onStatusChange = { orderId: String, status: String ->
                            repository.getAllOrders().firstOrNull { it.id == orderId }?.let { stored ->
                                repository.upsertOrders(listOf(stored.copy(status = status)))
                            }
                            uiState = uiState.copy(orders = repository.getAllOrders())
                        },
                    onEditOrder = { order -> editingOrder = order },
                    onDeleteOrder = { order -> deletingOrder = order },
                    onOrderClick = onOrderClick,
                )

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
