/*
 * Splits items into raw and finished, each with an SKU prefix and display text.
 */
package kz.torvelia.core.presentation

enum class ManufacturerItemKind(
    val skuPrefix: String,
    val text: ManufacturerText
) {
    RAW("RAW-", ManufacturerText.RawMaterials),
    FINISHED("FG-", ManufacturerText.FinishedProducts)
}
