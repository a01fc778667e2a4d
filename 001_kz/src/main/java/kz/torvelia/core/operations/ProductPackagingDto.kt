/*
 * Serializable record of a product packaging option: label, text base factor, optional barcode,
 * active flag, revision.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class ProductPackagingDto(
    val id: String,
    val productId: String,
    val label: String,
    val baseFactor: String,
    val barcode: String?,
    val active: Boolean,
    val revision: Int,
)
