/*
 * Serializable row of one sales report breakdown (by salesperson, customer, branch, warehouse,
 * payment method or status); no screen reads its fields yet.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
class OperationAnalyticsSalesReportDimensionDto
