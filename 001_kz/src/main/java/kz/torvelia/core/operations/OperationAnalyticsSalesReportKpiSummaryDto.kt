/*
 * Serializable summary of sales KPIs: money totals as whole Long amounts, counts as Int, items
 * sold as a fractional Double.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization fills absent keys with zero, or with KZT
 * for currency.
 */
@Serializable
data class OperationAnalyticsSalesReportKpiSummaryDto(
    val grossSalesTenge: Long = 0,
    val netSalesTenge: Long = 0,
    val returnAmountTenge: Long = 0,
    val discountTenge: Long = 0,
    val orderCount: Int = 0,
    val receiptCount: Int = 0,
    val averageOrderValueTenge: Long = 0,
    val uniqueCustomerCount: Int = 0,
    val activeSalesRepresentativeCount: Int = 0,
    val itemsSoldQuantity: Double = 0.0,
    val currency: String = "KZT",
)
