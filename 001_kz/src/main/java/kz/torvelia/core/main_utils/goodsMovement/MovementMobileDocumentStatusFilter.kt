/*
 * Lists the status filters for movement documents, each with a display title; ALL is one of the
 * choices.
 */
package kz.torvelia.core.main_utils.goodsMovement

private enum class MovementMobileDocumentStatusFilter(
    val title: String,
) {
    ALL("Все"),
    NEW("Новые"),
    PICKING("В сборке"),
    COMPLETED("Завершены"),
    PROBLEM("Проблемы"),
    DRAFT("Черновики"),
}
