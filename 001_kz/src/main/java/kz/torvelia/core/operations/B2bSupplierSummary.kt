/*
 * Serializable supplier summary for a from/to period: an order count plus optional tenge totals
 * that default to null.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class B2bSupplierSummary(
    val from: String,
    val to: String,
    val orderCount: Int,
    val orderedTenge: Long? = null,
    val deliveredTenge: Long? = null,
    val returnedTenge: Long? = null,
    val netSalesTenge: Long? = null,
)
