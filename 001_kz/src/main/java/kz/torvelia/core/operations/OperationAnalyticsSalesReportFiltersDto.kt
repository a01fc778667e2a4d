/*
 * Holds the filter values for a sales analytics report as one serializable value, with a default
 * for every field.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Because every field has a default, kotlinx serialization can decode input that leaves out any of
 * them.
 */
@Serializable
data class OperationAnalyticsSalesReportFiltersDto(
    val periodFrom: String = "",
    val periodTo: String = "",
    val branchId: String = "",
    val warehouseId: String = "",
    val salesperson: String = "",
    val customerId: String = "",
    val productId: String = "",
    val category: String = "",
    val paymentMethod: String = "",
    val status: String = "",
    val includeReturns: Boolean = true,
    val search: String = "",
    val limit: Int = 100,
)
