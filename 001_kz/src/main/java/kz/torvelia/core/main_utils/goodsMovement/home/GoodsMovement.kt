/*
 * Hosts the goods-movement workspace: it holds one screen state, keeps it in sync with
 * permissions, cached bootstrap data and the backend, and routes user actions to state changes or
 * API calls. GoodsMovement owns the state and passes it with a single action callback to
 * DesktopLayout or MobileLayout, which show MovementContentArea for the selected menu item. Keyed
 * effects load approval rules per management scope and documents per document-type tab. Mapping
 * helpers convert between the operations DTOs and the movement models in both directions,
 * including the counterparty rules applied when a document is sent for creation. Every state
 * change is a copy of the previous state assigned back to uiState, so readers always see a whole
 * snapshot.
 */
package kz.torvelia.core.main_utils.goodsMovement.home

import kz.torvelia.core.main_utils.goodsMovement.generatedNumber
import kz.torvelia.core.operations.withStableMovementNumber
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.launch

import kz.torvelia.core.getPlatform
import kz.torvelia.core.main_utils.AdaptiveFormContainer
import kz.torvelia.core.main_utils.goodsMovement.MovementDocumentsScreen
import kz.torvelia.core.main_utils.goodsMovement.movementText
import kz.torvelia.core.main_utils.goodsMovement.layouts.DesktopLayout
import kz.torvelia.core.main_utils.goodsMovement.layouts.MobileLayout
import kz.torvelia.core.main_utils.goodsMovement.models.DocumentStatus
import kz.torvelia.core.main_utils.goodsMovement.models.GoodsMenuItem
import kz.torvelia.core.main_utils.goodsMovement.models.GoodsMovementState
import kz.torvelia.core.main_utils.goodsMovement.models.MovementAction
import kz.torvelia.core.main_utils.goodsMovement.models.MovementDocument
import kz.torvelia.core.main_utils.goodsMovement.models.MovementDocumentLine
import kz.torvelia.core.main_utils.goodsMovement.models.MovementDocumentType
import kz.torvelia.core.main_utils.goodsMovement.models.MovementStatusTransition
import kz.torvelia.core.main_utils.goodsMovement.models.Warehouse
import kz.torvelia.core.main_utils.inventory.InventoryScreen
import kz.torvelia.core.main_utils.orders.DesktopOrdersScreen
import kz.torvelia.core.main_utils.visits.VisitsRoutesScreen
import kz.torvelia.core.main_utils.warehouse.WarehouseCreationDialog
import kz.torvelia.core.operations.OperationCreateMovementDocumentRequest
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OperationMovementDocumentItemDto
import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OptioOperationsApi

/**
 * Entry composable for the movement module; the permission flags decide which tabs appear and
 * which dialogs may open, and selectedManagementLevel scopes the loaded documents and approval
 * rules.
 */
@Composable
fun GoodsMovement(
    isFullScreen: Boolean,
    onToggleFullScreen: () -> Unit,
    username: String = movementText("Пользователь", "Пайдаланушы", "User", "Kullanıcı"),
    canManageInventory: Boolean = false,
    canManageWarehouses: Boolean = false,
    canCreateMovementDocuments: Boolean = false,
    canCreateOrders: Boolean = false,
    canViewClientPayments: Boolean = false,
    selectedManagementLevel: String = "",
    menuItems: List<GoodsMenuItem> = GoodsMenuItem.all()
) {
    // Recomputed only when the inventory permission or the requested items change; without that
    // permission the Home tab is removed.
    val allowedMenuItems = remember(canManageInventory, menuItems) {
        allowedGoodsMovementMenuItems(menuItems, canManageInventory)
    }
    // If filtering leaves nothing, GoodsOut is used as the starting tab so selectedItem is never
    // left without a value.
    val initialMenuItem = allowedMenuItems.firstOrNull() ?: GoodsMenuItem.GoodsOut
    // The state is created once; username and permission changes are applied to it by the effect
    // below, so loaded documents and warehouses are kept.
    var uiState by remember {
        mutableStateOf(
            GoodsMovementState(
                selectedItem = initialMenuItem,
                isFullScreen = isFullScreen,
                canManageInventory = canManageInventory,
                canManageWarehouses = canManageWarehouses,
                canCreateMovementDocuments = canCreateMovementDocuments,
                canCreateOrders = canCreateOrders,
                canViewClientPayments = canViewClientPayments,
                menuItems = allowedMenuItems,
                currentUser = username
            )
        )
    }
    // Kept across recompositions so every effect and action shares one API client.
    val operationsApi = remember { OptioOperationsApi() }
    // Collected so the warehouse effect below runs again whenever the bootstrap profile delivers a
    // new warehouse list.
    val bootstrapState by OperationsBootstrapCache.state.collectAsState()
    val scope = rememberCoroutineScope()
    // Decided by a case-insensitive "desktop" substring in the platform name, and used to choose
    // between DesktopLayout and MobileLayout.
    val isDesktop = getPlatform().name.lowercase().contains("desktop")

    // Bumped only by RetryDocuments; because it is a key of the document-loading effect, each
    // increment forces a fresh network load that skips the bootstrap cache.
    var documentsReloadVersion by remember { mutableStateOf(0) }

    // Trimmed so that levels differing only by surrounding whitespace count as the same scope and
    // do not trigger a reset.
    val movementScopeKey = selectedManagementLevel.trim()

    // Copies the full-screen flag from the parent into the state, because the state object is not
    // rebuilt when only this parameter changes.
    LaunchedEffect(isFullScreen) {
        uiState = uiState.copy(isFullScreen = isFullScreen)
    }

    // Reapplies permissions and the username without losing the current tab where possible: the
    // selected item is kept if it is still allowed, otherwise the first allowed item is used, and
    // the create dialogs are forced closed when their permission has been revoked.
    LaunchedEffect(
        username,
        canManageInventory,
        canManageWarehouses,
        canCreateMovementDocuments,
        canCreateOrders,
        canViewClientPayments
    ) {
        val selected = uiState.selectedItem
        val nextSelected = if (selected in allowedMenuItems) selected else initialMenuItem
        uiState = uiState.copy(
            selectedItem = nextSelected,
            documents = if (nextSelected == selected) uiState.documents else emptyList(),
            canManageInventory = canManageInventory,
            canManageWarehouses = canManageWarehouses,
            canCreateMovementDocuments = canCreateMovementDocuments,
            canCreateOrders = canCreateOrders,
            canViewClientPayments = canViewClientPayments,
            menuItems = allowedMenuItems,
            currentUser = username,
            isCreateWarehouseOpen = uiState.isCreateWarehouseOpen && canManageWarehouses,
            isCreateDocumentOpen = uiState.isCreateDocumentOpen && canCreateMovementDocuments
        )
    }

    // Rebuilds the warehouse list from the bootstrap profile, keeping only active warehouses; with
    // no active warehouses, the list is empty and the synthetic entry is left out as well.
    LaunchedEffect(bootstrapState.data?.profile?.warehouses) {
        val realWarehouses = (bootstrapState.data?.profile?.warehouses.orEmpty())
            .filter(OperationWarehouseDto::isActive)
            .map(OperationWarehouseDto::toMovementWarehouse)
        // "000" is the synthetic "all warehouses" entry shown before the real ones
        val allWarehouses = if (realWarehouses.isEmpty()) {
            emptyList()
        } else {
            listOf(
                Warehouse(
                    id = "000",
                    name = movementText("Все склады", "Барлық қоймалар", "All warehouses", "Tüm depolar"),
                    type = movementText("Фильтр", "Сүзгі", "Filter", "Filtre"),
                    code = "",
                    address = ""
                )
            ) + realWarehouses
        }
        // Prunes the selection to ids that still exist: "000" and any active real warehouse id
        // survive, while ids of removed or deactivated warehouses are dropped.
        val selectedWarehouseIds = uiState.selectedWarehouseIds
            .filter { id -> id == "000" || realWarehouses.any { it.id == id } }
            .toSet()
        uiState = uiState.copy(
            allWarehouses = allWarehouses,
            selectedWarehouseIds = selectedWarehouseIds
        )
    }

    // Runs on first composition and whenever the management scope changes; it clears everything
    // tied to the old scope before loading the approval policy for the new one.
    LaunchedEffect(movementScopeKey) {
        uiState = uiState.copy(
            selectedWarehouseIds = emptySet(),
            isCreateDocumentOpen = false,
            documents = emptyList(),
            error = null,
            documentSaveError = null,
            queuedDocumentNotice = null,
            approvalTransitions = emptyList(),
            errorMessage = null,
            statusUpdatingDocumentId = null,
            statusError = null
        )
        // Converts each policy transition into a MovementStatusTransition; on failure, the server
        // message is shown, or a fixed text when the error has no message.
        operationsApi.getMovementApprovalPolicy().fold(
            onSuccess = { policy ->
                uiState = uiState.copy(
                    approvalTransitions = policy.transitions.map { transition ->
                        MovementStatusTransition(
                            fromStatus = transition.fromStatus,
                            toStatus = transition.toStatus,
                            title = transition.title,
                            requiresComment = transition.requiresComment,
                            affectsStock = transition.affectsStock,
                            documentTypes = transition.documentTypes
                        )
                    },
                    errorMessage = null
                )
            },
            onFailure = { error ->
                uiState = uiState.copy(errorMessage = error.message ?: movementText(
                    "Не удалось загрузить правила проведения документов",
                    "Құжаттарды өткізу ережелерін жүктеу мүмкін болмады",
                    "Could not load document posting rules",
                    "Belge işleme kuralları yüklenemedi"
                ))
            }
        )
    }

    // Reloads documents whenever the tab, the scope or the retry counter changes.
    LaunchedEffect(uiState.selectedItem, movementScopeKey, documentsReloadVersion) {
        // Tabs without a document type, such as Home, GoodsOut and Visits, load nothing here.
        val type = uiState.selectedItem.movementDocumentType() ?: return@LaunchedEffect
        // The bootstrap cache is consulted only on the first load; after a retry, the version is
        // above zero, so the request always goes to the network.
        if (documentsReloadVersion == 0) {
            val cached = OperationsBootstrapCache.currentDataIfFresh()
            val cachedDocuments = cached
                ?.recentMovementDocuments
                .orEmpty()
                .filter { document -> document.type.equals(type.name, ignoreCase = true) }
            // The cache counts only when currentDataIfFresh returns data; then its documents of
            // this type, matched case-insensitively, are shown at once even if the filtered list
            // is empty.
            if (cached != null) {
                uiState = uiState.copy(
                    documents = cachedDocuments.map { it.toMovementDocument() },
                    isLoading = false,
                    error = null
                )
            }
        }
        // The spinner is shown only when nothing is on screen, so cached documents stay visible
        // while the network request below replaces them.
        uiState = uiState.copy(isLoading = uiState.documents.isEmpty(), error = null)
        operationsApi.listMovementDocuments(
            type = type.name,
            includeItems = true
        ).fold(
            onSuccess = { documents ->
                uiState = uiState.copy(
                    documents = documents.map { it.toMovementDocument() },
                    isLoading = false,
                    error = null
                )
            },
            onFailure = { error ->
                uiState = uiState.copy(isLoading = false, error = error.message ?: movementText(
                    "Не удалось загрузить документы",
                    "Құжаттарды жүктеу мүмкін болмады",
                    "Could not load documents",
                    "Belgeler yüklenemedi"
                ))
            }
        )
    }

    // Single dispatcher for every user action; the callbacks launched here read uiState when they
    // finish, so their copies build on the latest state, not on the state at launch time.
    val onAction: (MovementAction) -> Unit = { action ->
        when (action) {
            is MovementAction.SelectMenu -> {
                // Switching to another tab drops the previous tab's documents, clears the search,
                // closes the filter panel and any open create form; the document-loading effect
                // then runs because selectedItem is one of its keys.
                uiState = uiState.copy(
                    selectedItem = action.item,
                    documents = if (action.item == uiState.selectedItem) uiState.documents else emptyList(),
                    searchQuery = "",
                    isFilterOpen = false,
                    isCreateDocumentOpen = false
                )
            }

            is MovementAction.ToggleFS -> onToggleFullScreen()

            is MovementAction.Search -> {
                uiState = uiState.copy(searchQuery = action.query)
            }

            is MovementAction.ToggleWarehouse -> {
                // Choosing the synthetic "000" entry clears the selection; any other id is
                // toggled, for example {A} with A becomes {}, and {A} with B becomes {A, B}.
                val updatedSelection = when {
                    action.id == "000" -> emptySet()
                    action.id in uiState.selectedWarehouseIds -> uiState.selectedWarehouseIds - action.id
                    else -> uiState.selectedWarehouseIds + action.id
                }
                uiState = uiState.copy(selectedWarehouseIds = updatedSelection)
            }

            is MovementAction.ToggleFilterPanel -> {
                uiState = uiState.copy(isFilterOpen = !uiState.isFilterOpen)
            }

            is MovementAction.CreateWarehouse -> {
                if (uiState.canManageWarehouses) {
                    uiState = uiState.copy(isCreateWarehouseOpen = true)
                }
            }

            is MovementAction.DismissCreateWarehouse -> {
                uiState = uiState.copy(isCreateWarehouseOpen = false)
            }

            is MovementAction.WarehouseCreated -> {
                // The new warehouse is appended locally and becomes the only selected one; the
                // next change to the bootstrap warehouse list replaces this list.
                uiState = uiState.copy(
                    allWarehouses = uiState.allWarehouses + action.warehouse,
                    selectedWarehouseIds = setOf(action.warehouse.id),
                    isCreateWarehouseOpen = false
                )
            }

            is MovementAction.CreateDocument -> {
                if (uiState.canCreateMovementDocuments) {
                    uiState = uiState.copy(isCreateDocumentOpen = true)
                }
            }

            is MovementAction.DismissCreateDocument -> {
                uiState = uiState.copy(isCreateDocumentOpen = false)
            }

            is MovementAction.DismissQueuedDocumentNotice -> {
                uiState = uiState.copy(queuedDocumentNotice = null)
            }

            is MovementAction.SaveDocument -> {
                // The documentSaving flag blocks a second save while one is in flight, so repeated
                // taps create at most one document.
                if (!uiState.documentSaving) {
                    uiState = uiState.copy(documentSaving = true, documentSaveError = null)
                    scope.launch {
                        // On success, the saved document is put at the top of the list when its
                        // type is the shown tab, and the form closes; on failure, the form stays
                        // open with the error message, which may be null.
                        // A document without a number gets one before it is sent, so a queued retry is the same document.
                        operationsApi.createMovementDocument(action.document.toApiRequest().withStableMovementNumber { generatedNumber(action.document.type) }).fold(
                            onSuccess = { saved ->
                                val document = saved.toMovementDocument()
                                uiState = uiState.copy(
                                    documents = if (document.type == uiState.selectedItem.movementDocumentType()) {
                                        listOf(document) + uiState.documents
                                    } else {
                                        uiState.documents
                                    },
                                    isCreateDocumentOpen = false,
                                    documentSaving = false
                                )
                            },
                            onFailure = { error ->
                                uiState = uiState.copy(documentSaving = false, documentSaveError = error.message)
                            }
                        )
                    }
                }
            }

            is MovementAction.UpdateDocumentStatus -> {
                // Only one status change may run at a time; further requests are ignored until
                // statusUpdatingDocumentId is cleared by success or failure.
                if (uiState.statusUpdatingDocumentId == null) {
                    // Looked up before the request to decide whether the result replaces an
                    // existing row or is added as a new one.
                    val current = uiState.documents.firstOrNull { it.id == action.documentId }
                    uiState = uiState.copy(statusUpdatingDocumentId = action.documentId, statusError = null)
                    scope.launch {
                        operationsApi.updateMovementDocumentStatus(
                            action.documentId,
                            action.status,
                            action.comment
                        ).fold(
                            onSuccess = { updated ->
                                val document = updated.toMovementDocument()
                                uiState = uiState.copy(
                                    documents = if (current == null) {
                                        // The document was not in the list when the request
                                        // started, so the updated copy is added at the top.
                                        listOf(document) + uiState.documents
                                    } else {
                                        // Replaces the row by id and keeps every other row and the
                                        // list order unchanged.
                                        uiState.documents.map { if (it.id == document.id) document else it }
                                    },
                                    statusUpdatingDocumentId = null
                                )
                            },
                            onFailure = { error ->
                                uiState = uiState.copy(statusUpdatingDocumentId = null, statusError = error.message)
                            }
                        )
                    }
                }
            }

            MovementAction.DismissDocumentStatusError -> {
                uiState = uiState.copy(statusError = null)
            }

            MovementAction.RetryDocuments -> {
                // Changing the counter is enough: the loading effect keyed on it runs again.
                documentsReloadVersion++
            }
        }
    }

    // Both layouts receive the same state and dispatcher, so every action path above serves either
    // platform.
    if (isDesktop) {
        DesktopLayout(uiState, onAction)
    } else {
        MobileLayout(uiState, onAction)
    }

    // The permission is checked again here, so the dialog cannot show even if the open flag was
    // set while the permission was still granted.
    if (uiState.isCreateWarehouseOpen && uiState.canManageWarehouses) {
        WarehouseCreationDialog(
            onDismiss = { onAction(MovementAction.DismissCreateWarehouse) },
            onCreated = { saved ->
                onAction(
                    MovementAction.WarehouseCreated(
                        Warehouse(
                            id = saved.id,
                            name = saved.name,
                            type = if (saved.isDefault) "Основной" else "Склад",
                            code = saved.id.take(8).uppercase(),
                            address = saved.address
                        )
                    )
                )
            }
        )
    }
}

/**
 * Returns the requested list unchanged for inventory managers; otherwise every Home item is
 * removed and the order of the rest is kept.
 */
fun allowedGoodsMovementMenuItems(
    requested: List<GoodsMenuItem>,
    canManageInventory: Boolean
): List<GoodsMenuItem> {
    if (canManageInventory) return requested
    return requested.filterNot { it is GoodsMenuItem.Home }
}

/**
 * Form for a new warehouse with name, address and default flag; onCreate receives trimmed values
 * and an error callback, and only that callback clears the saving state, so a successful create
 * leaves the form saving until the caller closes it.
 */
@Composable
private fun CreateWarehouseDialog(
    onDismiss: () -> Unit,
    onCreate: (name: String, address: String, isDefault: Boolean, onError: (String) -> Unit) -> Unit
) {
    var name by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }
    var isDefault by remember { mutableStateOf(false) }
    var isSaving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Ignores blank names and repeated submits while saving; editing the name also clears the last
    // error.
    fun submit() {
        if (name.isBlank() || isSaving) return
        isSaving = true
        error = null
        onCreate(name.trim(), address.trim(), isDefault) { message ->
            isSaving = false
            error = message
        }
    }

    val isDesktop = getPlatform().name.lowercase().contains("desktop")
    // Non-desktop platforms get a full card inside AdaptiveFormContainer with its own action row,
    // while desktop uses an AlertDialog with the same fields.
    if (!isDesktop) {
        AdaptiveFormContainer(
            onDismissRequest = onDismiss,
            busy = isSaving
        ) {
            Card(
                modifier = Modifier.fillMaxSize().padding(14.dp).imePadding(),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF0D1F33))
            ) {
                Column(
                    modifier = Modifier.fillMaxSize().padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text(movementText("Новый склад", "Жаңа қойма", "New warehouse", "Yeni depo"))
                    OutlinedTextField(
                        value = name,
                        onValueChange = {
                            name = it
                            error = null
                        },
                        label = { Text(movementText("Название склада", "Қойма атауы", "Warehouse name", "Depo adı")) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    OutlinedTextField(
                        value = address,
                        onValueChange = { address = it },
                        label = { Text(movementText("Адрес", "Мекенжай", "Address", "Adres")) },
                        modifier = Modifier.fillMaxWidth()
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = if (isDefault) {
                                movementText("Основной склад", "Негізгі қойма", "Default warehouse", "Varsayılan depo")
                            } else {
                                movementText("Обычный склад", "Кәдімгі қойма", "Regular warehouse", "Standart depo")
                            }
                        )
                        OutlinedButton(onClick = { isDefault = !isDefault }) {
                            Text(
                                if (isDefault) {
                                    movementText("Сделать обычным", "Кәдімгі ету", "Make regular", "Standart yap")
                                } else {
                                    movementText("Сделать основным", "Негізгі ету", "Make default", "Varsayılan yap")
                                }
                            )
                        }
                    }
                    error?.let {
                        Text(text = it, color = Color(0xFFD32F2F))
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)
                    ) {
                        OutlinedButton(onClick = onDismiss, enabled = !isSaving) {
                            Text(movementText("Отмена", "Болдырмау", "Cancel", "İptal"))
                        }
                        // Enabled only for a non-blank name while no save is running, matching the
                        // guard inside submit.
                        Button(onClick = ::submit, enabled = name.isNotBlank() && !isSaving) {
                            Text(
                                if (isSaving) {
                                    movementText("Сохранение…", "Сақталуда…", "Saving…", "Kaydediliyor…")
                                } else {
                                    movementText("Создать", "Құру", "Create", "Oluştur")
                                }
                            )
                        }
                    }
                }
            }
        }
    } else {
        // Outside clicks and back presses close the dialog only when no save is running; the
        // cancel button is disabled in that case too.
        AlertDialog(
            onDismissRequest = { if (!isSaving) onDismiss() },
            confirmButton = {
                Button(onClick = ::submit, enabled = name.isNotBlank() && !isSaving) {
                    Text(
                        if (isSaving) {
                            movementText("Сохранение…", "Сақталуда…", "Saving…", "Kaydediliyor…")
                        } else {
                            movementText("Создать", "Құру", "Create", "Oluştur")
                        }
                    )
                }
            },
            dismissButton = {
                OutlinedButton(onClick = onDismiss, enabled = !isSaving) {
                    Text(movementText("Отмена", "Болдырмау", "Cancel", "İptal"))
                }
            },
            title = {
                Text(movementText("Новый склад", "Жаңа қойма", "New warehouse", "Yeni depo"))
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    OutlinedTextField(
                        value = name,
                        onValueChange = {
                            name = it
                            error = null
                        },
                        label = { Text(movementText("Название склада", "Қойма атауы", "Warehouse name", "Depo adı")) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    OutlinedTextField(
                        value = address,
                        onValueChange = { address = it },
                        label = { Text(movementText("Адрес", "Мекенжай", "Address", "Adres")) },
                        modifier = Modifier.fillMaxWidth()
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = if (isDefault) {
                                movementText("Основной склад", "Негізгі қойма", "Default warehouse", "Varsayılan depo")
                            } else {
                                movementText("Обычный склад", "Кәдімгі қойма", "Regular warehouse", "Standart depo")
                            }
                        )
                        OutlinedButton(onClick = { isDefault = !isDefault }) {
                            Text(
                                if (isDefault) {
                                    movementText("Сделать обычным", "Кәдімгі ету", "Make regular", "Standart yap")
                                } else {
                                    movementText("Сделать основным", "Негізгі ету", "Make default", "Varsayılan yap")
                                }
                            )
                        }
                    }
                    error?.let {
                        Text(text = it, color = Color(0xFFD32F2F))
                    }
                }
            }
        )
    }
}

/**
 * Chooses the screen for the selected tab; document tabs share MovementDocumentsScreen with a
 * fixed type, and this mapping must agree with movementDocumentType below so that the loaded
 * documents match the shown screen.
 */
@Composable
fun MovementContentArea(
    state: GoodsMovementState,
    onAction: (MovementAction) -> Unit = {}
) {
    Box(modifier = Modifier.fillMaxSize()) {
        when (state.selectedItem) {
            is GoodsMenuItem.Home -> InventoryScreen(
                canManageInventory = state.canManageInventory
            )
            is GoodsMenuItem.GoodsIn -> {
                MovementDocumentsScreen(
                    state = state,
                    type = MovementDocumentType.GOODS_IN,
                    onAction = onAction
                )
            }
            is GoodsMenuItem.GoodsReturnIn -> {
                MovementDocumentsScreen(
                    state = state,
                    type = MovementDocumentType.GOODS_RETURN_IN,
                    onAction = onAction
                )
            }
            is GoodsMenuItem.GoodsOut -> {
                // The order screen is given its full-screen flag, user and permissions directly
                // from the movement state.
                DesktopOrdersScreen(
                    onOrderClick = { orderId ->
                        println("Кликнули по заказу: $orderId")
                    },
                    onToggleFullScreen = { onAction(MovementAction.ToggleFS) },
                    isFullScreen = state.isFullScreen,
                    username = state.currentUser,
                    canCreateOrders = state.canCreateOrders,
                    canViewClientPayments = state.canViewClientPayments
                )
            }
            is GoodsMenuItem.Visits -> {
                VisitsRoutesScreen(
                    title = movementText("Дистрибуция", "Дистрибуция", "Distribution", "Dağıtım"),
                    currentUser = state.currentUser
                )
            }
            is GoodsMenuItem.GoodsReturnOut -> {
                MovementDocumentsScreen(
                    state = state,
                    type = MovementDocumentType.GOODS_RETURN_OUT,
                    onAction = onAction
                )
            }
            is GoodsMenuItem.WriteOff -> {
                MovementDocumentsScreen(
                    state = state,
                    type = MovementDocumentType.WRITE_OFF,
                    onAction = onAction
                )
            }
            is GoodsMenuItem.Movement -> {
                MovementDocumentsScreen(
                    state = state,
                    type = MovementDocumentType.INTERNAL_TRANSFER,
                    onAction = onAction
                )
            }
            is GoodsMenuItem.Inventory -> {
                MovementDocumentsScreen(
                    state = state,
                    type = MovementDocumentType.INVENTORY,
                    onAction = onAction
                )
            }
            is GoodsMenuItem.InitialBalance -> {
                MovementDocumentsScreen(
                    state = state,
                    type = MovementDocumentType.INITIAL_BALANCE,
                    onAction = onAction
                )
            }
        }
    }
}

/**
 * Returns null for tabs that are not movement-document lists, which makes the loader return early.
 */
private fun GoodsMenuItem.movementDocumentType(): MovementDocumentType? = when (this) {
    is GoodsMenuItem.GoodsIn -> MovementDocumentType.GOODS_IN
    is GoodsMenuItem.GoodsReturnIn -> MovementDocumentType.GOODS_RETURN_IN
    is GoodsMenuItem.GoodsReturnOut -> MovementDocumentType.GOODS_RETURN_OUT
    is GoodsMenuItem.WriteOff -> MovementDocumentType.WRITE_OFF
    is GoodsMenuItem.Movement -> MovementDocumentType.INTERNAL_TRANSFER
    is GoodsMenuItem.Inventory -> MovementDocumentType.INVENTORY
    is GoodsMenuItem.InitialBalance -> MovementDocumentType.INITIAL_BALANCE
    else -> null
}

/**
 * Converts a server document into the screen model; an unknown status falls back to NEW and an
 * unknown type to GOODS_IN, because valueOf is case-sensitive and throws on names it does not
 * know. The amount becomes grouped tenge text, for example 1500000 gives "1 500 000 ₸".
 */
fun OperationMovementDocumentDto.toMovementDocument(): MovementDocument {
    return MovementDocument(
        id = id,
        number = number,
        warehouseId = warehouseId,
        warehouse = warehouseName,
        destinationWarehouseId = destinationWarehouseId,
        destinationWarehouse = destinationWarehouseName,
        date = documentDate,
        status = runCatching { DocumentStatus.valueOf(status) }.getOrDefault(DocumentStatus.NEW),
        type = runCatching { MovementDocumentType.valueOf(type) }.getOrDefault(MovementDocumentType.GOODS_IN),
        counterpartyId = counterpartyId,
        counterparty = counterpartyName,
        sourceReceiptId = sourceReceiptId,
        amount = "${amountTenge.groupedAmount()} ₸",
        comment = comment,
        items = items.map { item ->
            MovementDocumentLine(
                sourceReceiptItemId = item.sourceReceiptItemId,
                productId = item.productId,
                productName = item.productName,
                quantity = item.quantity,
                priceTenge = item.priceTenge,
                amountTenge = item.amountTenge,
                expectedQuantity = item.expectedQuantity,
                actualQuantity = item.actualQuantity,
                discrepancyQuantity = item.discrepancyQuantity
            )
        },
        createdAt = createdAt
    )
}

/**
 * Uses the first eight characters of the id, upper-cased, as the code, and shows the branch name
 * when the address is blank.
 */
private fun OperationWarehouseDto.toMovementWarehouse() = Warehouse(
    id = id,
    name = name,
    type = if (isDefault) "Основной" else "Склад",
    code = id.take(8).uppercase(),
    address = address.ifBlank { branchName }
)

/**
 * Builds the create request from the screen model; counterparty fields are sent only for document
 * types that use the counterparty catalog.
 */
fun MovementDocument.toApiRequest(): OperationCreateMovementDocumentRequest {
    // Only incoming goods and the two return types use the counterparty catalog; transfers,
    // write-offs, inventory and initial balances send no counterparty id and an empty counterparty
    // name.
    val usesCounterpartyCatalog = type == MovementDocumentType.GOODS_IN ||
        type == MovementDocumentType.GOODS_RETURN_IN ||
        type == MovementDocumentType.GOODS_RETURN_OUT
    // A return based on a receipt only carries the counterparty name when it has a catalog id
    val sendsCounterpartyName = when {
        // Example: an INTERNAL_TRANSFER document sends counterparty as an empty string whatever
        // the model holds.
        !usesCounterpartyCatalog -> false
        // Example: GOODS_RETURN_OUT with a receipt id and a null counterpartyId sends an empty
        // name; with counterpartyId "c1", it sends both the id and the name.
        type == MovementDocumentType.GOODS_RETURN_OUT && sourceReceiptId.isNotBlank() ->
            !counterpartyId.isNullOrBlank()
        else -> true
    }
    // For WRITE_OFF, a blank comment is filled from the counterparty text, since that type never
    // sends the counterparty field.
    return OperationCreateMovementDocumentRequest(
        type = type.name,
        number = number,
        status = status.name,
        warehouseId = warehouseId,
        warehouseName = warehouse,
        destinationWarehouseId = destinationWarehouseId,
        destinationWarehouseName = destinationWarehouse,
        counterpartyId = if (usesCounterpartyCatalog) counterpartyId else null,
        counterpartyName = counterparty.takeIf { sendsCounterpartyName }.orEmpty(),
        sourceReceiptId = sourceReceiptId,
        documentDate = date,
        comment = comment.ifBlank { if (type == MovementDocumentType.WRITE_OFF) counterparty else "" },
        items = items.map { line ->
            OperationMovementDocumentItemDto(
                sourceReceiptItemId = line.sourceReceiptItemId,
                productId = line.productId,
                productName = line.productName,
                quantity = line.quantity,
                priceTenge = line.priceTenge,
                amountTenge = line.amountTenge,
                expectedQuantity = line.expectedQuantity,
                actualQuantity = line.actualQuantity,
                discrepancyQuantity = line.discrepancyQuantity
            )
        }
    )
}

/**
 * Adds a space every three digits, counting from the right, by reversing, chunking and reversing
 * back; for example 1234567 gives "1 234 567" and 999 stays "999".
 */
private fun Long.groupedAmount(): String = toString()
    .reversed()
    .chunked(3)
    .joinToString(" ")
    .reversed()
