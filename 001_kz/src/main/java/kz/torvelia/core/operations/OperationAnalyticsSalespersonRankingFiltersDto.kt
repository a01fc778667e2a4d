/*
 * Holds the filter settings for a salesperson ranking as a serializable value whose defaults let
 * partial input decode.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Fields absent from the input take their defaults, such as the netSales ranking metric and a
 * limit of 100.
 */
@Serializable
data class OperationAnalyticsSalespersonRankingFiltersDto(
    val periodFrom: String = "",
    val periodTo: String = "",
    val branchId: String = "",
    val team: String = "",
    val salesperson: String = "",
    val rankingMetric: String = "netSales",
    val minimumActivityThreshold: Int = 0,
    val limit: Int = 100
)
