/*
 * Carries a serializable summary of route and visit readiness: counts of routes, visits, photos
 * and violations, a tenge order total, suggested next actions and a generation timestamp.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only status and generatedAt lack defaults, so decoding needs both keys, while absent counts
 * become zero and absent nextActions becomes an empty list.
 */
@Serializable
data class OperationRouteReadinessSummaryDto(
    val status: String,
    val routeCount: Int = 0,
    val visitCount: Int = 0,
    val optimizedVisitCount: Int = 0,
    val mapPointCount: Int = 0,
    val startedCount: Int = 0,
    val completedCount: Int = 0,
    val skippedCount: Int = 0,
    val overdueVisitCount: Int = 0,
    val directPhotoCount: Int = 0,
    val proofPhotoCount: Int = 0,
    val merchandisingPhotoCount: Int = 0,
    val promoPhotoCount: Int = 0,
    val missingProofPhotoCount: Int = 0,
    val geofenceViolationCount: Int = 0,
    val offlineReadyCount: Int = 0,
    val totalOrderedTenge: Long = 0,
    val nextActions: List<String> = emptyList(),
    val generatedAt: Long
)
