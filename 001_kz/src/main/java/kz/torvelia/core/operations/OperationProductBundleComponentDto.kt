/*
 * Serializable bundle component holding a product id and quantity; productName decodes as empty
 * when absent.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationProductBundleComponentDto(
    val productId: String,
    /** Наименование позиции набора. */
    val productName: String = "",
    val quantity: Double
)
