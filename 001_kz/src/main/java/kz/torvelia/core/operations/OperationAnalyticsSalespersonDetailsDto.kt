/*
 * Groups one salesperson's analytics into a serializable value: a ranking summary, sales and
 * document rows, customer dimensions, and visit and data-issue strings.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that omits any field; an
 * empty object gives blank strings and empty lists.
 */
@Serializable
data class OperationAnalyticsSalespersonDetailsDto(
    val salespersonId: String = "",
    val salespersonName: String = "",
    val summary: OperationAnalyticsSalespersonRankingDto = OperationAnalyticsSalespersonRankingDto(),
    val sales: List<OperationAnalyticsSalesReportRowDto> = emptyList(),
    val customers: List<OperationAnalyticsSalesReportDimensionDto> = emptyList(),
    val documents: List<OperationAnalyticsSalesReportRowDto> = emptyList(),
    val visits: List<String> = emptyList(),
    val dataIssues: List<String> = emptyList()
)
