/*
 * Serializable row of the sales report's day-by-day breakdown; no screen reads its fields yet.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
class OperationAnalyticsSalesReportDayDto
