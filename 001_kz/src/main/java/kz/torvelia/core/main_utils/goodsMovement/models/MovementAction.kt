/*
 * Defines the closed set of movement-screen actions as a sealed hierarchy, so a `when` over an
 * action can be exhaustive without an else branch. Argument-free events are data objects, and
 * events that need input are data classes carrying their payload.
 */
package kz.torvelia.core.main_utils.goodsMovement.models

// ── Actions ───────────────────────────────────────────────────────────────────

sealed class MovementAction {
    data class SelectMenu(val item: GoodsMenuItem)        : MovementAction()
    data class Search(val query: String)                  : MovementAction()
    /**
     * Data objects are singletons with equals by type and a readable toString.
     */
    data object ToggleFS                                  : MovementAction()
    data class ToggleWarehouse(val id: String)            : MovementAction()
    data object CreateWarehouse                           : MovementAction()
    data object DismissCreateWarehouse                    : MovementAction()
    /**
     * Unlike CreateWarehouse, this carries the resulting Warehouse as its payload.
     */
    data class WarehouseCreated(val warehouse: Warehouse) : MovementAction()
    data object CreateDocument                            : MovementAction()
    data object DismissCreateDocument                     : MovementAction()
    data object DismissQueuedDocumentNotice               : MovementAction()
    data class SaveDocument(val document: MovementDocument) : MovementAction()
    /**
     * Comment defaults to an empty string, so callers may omit it.
     */
    data class UpdateDocumentStatus(
        val documentId: String,
        val status: String,
        val comment: String = "",
    ) : MovementAction()
    data object DismissDocumentStatusError                : MovementAction()
    data object RetryDocuments                            : MovementAction()
    data object ToggleFilterPanel                         : MovementAction()
}
