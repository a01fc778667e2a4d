/*
 * Carries one organization's product record in serializable form: codes, storage place, stock
 * limits, prices in whole tenge, tax settings, bundle parts and alternatives. Only id,
 * organizationId, name and createdAt have no default.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * On decoding, a missing key takes the field's default, so vatRatePercent stays null, not zero.
 * With the Json format, fields equal to their defaults are left out on encoding unless
 * encodeDefaults is set.
 */
@Serializable
data class OperationProductDto(
    val id: String,
    val organizationId: String,
    val sku: String = "",
    val barcode: String = "",
    val brand: String = "",
    val category: String = "",
    val packageName: String = "",
    val storageZone: String = "",
    val storageCell: String = "",
    val name: String,
    val unit: String = "шт",
    val quantityScale: Int = 0,
    val minStock: Double = 0.0,
    val maxStock: Double = 0.0,
    val defaultWarehouseId: String = "",
    val defaultWarehouseName: String = "",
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
    val alternatives: List<OperationProductAlternativeDto> = emptyList(),
    val isActive: Boolean = true,
    val createdAt: Long,
    val wholesalePriceTenge: Long = 0L
)
