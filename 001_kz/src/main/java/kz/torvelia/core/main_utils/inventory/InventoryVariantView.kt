/*
 * Variant name split into a base name and details; the details are rejoined with " · " as the
 * subtitle.
 */
package kz.torvelia.core.main_utils.inventory

data class InventoryVariantView(
    val baseName: String,
    val details: List<String>,
) {
    val subtitle: String get() = details.joinToString(" · ")
}
