/*
 * Carries every product field for a create-or-update request, with only name required and every
 * other field given a default when left out.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding with kotlinx.serialization, a missing key takes its default here. A missing name
 * fails decoding instead. Because quantityScale, id and vatRatePercent default to null, an absent
 * value stays distinct from an explicit zero or empty string.
 */
@Serializable
data class OperationUpsertProductRequest(
    val id: String? = null,
    val sku: String = "",
    val barcode: String = "",
    val brand: String = "",
    val category: String = "",
    val packageName: String = "",
    val storageZone: String = "",
    val storageCell: String = "",
    val name: String,
    val unit: String = "шт",
    val quantityScale: Int? = null,
    val minStock: Double = 0.0,
    val maxStock: Double = 0.0,
    val defaultWarehouseId: String = "",
    val photoUrl: String = "",
    val purchasePriceTenge: Long = 0L,
    val salePriceTenge: Long = 0L,
    val costMethod: String = "AVERAGE",
    val taxCategory: String = "",
    val vatRatePercent: Double? = null,
    val vatIncluded: Boolean = false,
    val serialTrackingEnabled: Boolean = false,
    val isSemiFinished: Boolean = false,
    val bundleComponents: List<OperationProductBundleComponentDto> = emptyList(),
    val alternativeProductIds: List<String> = emptyList(),
    val isActive: Boolean = true
)
