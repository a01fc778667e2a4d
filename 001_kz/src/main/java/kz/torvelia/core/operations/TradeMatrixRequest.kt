/*
 * Serializable request holding a title, product ids and checklist items for a branch.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding needs every key present, nullable ones included.
 */
@Serializable
data class TradeMatrixRequest(
    val branchId: String,
    val id: String?,
    val title: String,
    val outletId: String?,
    val category: String?,
    val productIds: List<String>,
    val checklist: List<String>,
)
