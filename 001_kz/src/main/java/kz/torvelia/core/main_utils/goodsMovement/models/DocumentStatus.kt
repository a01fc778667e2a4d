/*
 * Pairs each goods-movement document state with a Russian display label and a Compose Color,
 * letting UI code draw a status from the enum value alone.
 */
package kz.torvelia.core.main_utils.goodsMovement.models

import androidx.compose.ui.graphics.Color

enum class DocumentStatus(val title: String, val color: Color) {
    COMPLETED("Проведен", Color(0xFF4CAF50)),
    NEW("Новый", Color(0xFF18779C)),
    APPROVED("Согласован", Color(0xFF18779C)),

    PICKING("В сборке", Color(0xFFF79009)),
    PICKED("Собран", Color(0xFFF79009)),
    PACKED("Упакован", Color(0xFFF79009)),

    SHIPPED("Отгружен", Color(0xFF155EEF)),
    DELIVERED("Доставлен", Color(0xFF4CAF50)),
    /**
     * Same title and color as COMPLETED, so a title cannot be mapped back to a single status.
     */
    ACCEPTED("Проведен", Color(0xFF4CAF50)),
    REJECTED("Отклонен", Color(0xFFD92D20)),

    ERROR("Ошибка", Color(0xFFD92D20)),
    CONFLICT("Конфликт", Color(0xFFB42318)),
    CANCELLED("Отменен", Color(0xFFB42318)),
    DRAFT("Черновик", Color(0xFF9E9E9E))
}
