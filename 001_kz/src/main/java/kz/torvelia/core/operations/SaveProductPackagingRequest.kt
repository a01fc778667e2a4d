/*
 * Holds the input for saving one product packaging entry as a serializable value.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * baseFactor is kept as text; id and revision default to null.
 */
@Serializable
data class SaveProductPackagingRequest(
    val productId: String,
    val label: String,
    val baseFactor: String,
    val barcode: String = "",
    val id: String? = null,
    val revision: Int? = null,
    val active: Boolean = true
)
