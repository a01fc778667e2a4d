/*
 * Holds one immutable snapshot of the goods-movement screen: the chosen menu section, permission
 * flags, search and warehouse filtering, which dialogs are open, the movement documents with their
 * load, save and status-update progress, and approval data. As a data class, it is changed by
 * copying with new values, not by editing fields.
 */
package kz.torvelia.core.main_utils.goodsMovement.models

/**
 * By default, Home is selected, every menu item is listed, no warehouses or documents are held,
 * nothing is loading or open, all permission flags are false and every error is null.
 */
data class GoodsMovementState(
    val selectedItem: GoodsMenuItem = GoodsMenuItem.Home,
    val isFullScreen: Boolean = false,
    val canManageInventory: Boolean = false,
    val canManageWarehouses: Boolean = false,
    val canCreateMovementDocuments: Boolean = false,
    val canCreateOrders: Boolean = false,
    val canViewClientPayments: Boolean = false,
    val searchQuery: String = "",
    val menuItems: List<GoodsMenuItem> = GoodsMenuItem.all(),
    val allWarehouses: List<Warehouse> = emptyList(),
    val selectedWarehouseIds: Set<String> = emptySet(),
    val isFilterOpen: Boolean = false,
    val isCreateWarehouseOpen: Boolean = false,
    val isCreateDocumentOpen: Boolean = false,
    val documents: List<MovementDocument> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val documentSaving: Boolean = false,
    val documentSaveError: String? = null,
    val queuedDocumentNotice: String? = null,
    val approvalTransitions: List<MovementStatusTransition> = emptyList(),
    val errorMessage: String? = null,
    val statusUpdatingDocumentId: String? = null,
    val statusError: String? = null,
    val filterData: MovementFilterData = MovementFilterData(),
    val currentUser: String = "Jane Doe"
)
