/*
 * Describes the result of applying an action to a visit, with its states before and after, the
 * route-day summary, and optional geo, sync and warning details.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * routeDaySummary and visit have no defaults, so decoding fails without them, while omitted
 * optional fields take the defaults shown.
 */
@Serializable
data class OperationVisitTransitionResponse(
    val visitId: String, val action: String, val previousState: String, val resultingState: String,
    val idempotent: Boolean = false, val operationId: String = "",
    val routeDaySummary: OperationRouteDaySummaryDto,
    val geo: OperationVisitGeoValidationDto? = null,
    val sync: OperationRouteDaySyncSummaryDto = OperationRouteDaySyncSummaryDto(),
    val warnings: List<String> = emptyList(),
    val visit: OperationVisitDto,
)
