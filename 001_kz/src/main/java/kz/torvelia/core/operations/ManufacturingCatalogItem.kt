/*
 * Serializable catalog product record; only its SKU has a default, so input may omit it.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class ManufacturingCatalogItem(
    val id: String,
    val name: String,
    val unit: String,
    val sku: String = "",
    val packaging: List<ManufacturingPackaging>,
)
