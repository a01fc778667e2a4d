package kz.torvelia.core.main_utils.goodsMovement.models

/**
 * Переход между статусами документов.
 */
data class MovementStatusTransition(
    val fromStatus: String,
    val toStatus: String,
    val title: String,
    val requiresComment: Boolean = false,
    val affectsStock: Boolean = false,
    val documentTypes: List<String> = emptyList()
)
