/*
 * Serializable payload of warehouse fields for an upsert; only name has no default value.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Decoding accepts input without the defaulted fields, but fails when name is missing.
 */
@Serializable
data class OperationUpsertWarehouseRequest(
    val id: String? = null,
    val name: String,
    val address: String = "",
    val branchId: String = "",
    val isDefault: Boolean = false,
    val isActive: Boolean = true,
    val idempotencyKey: String = "",
)
