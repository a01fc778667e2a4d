/*
 * Holds one planned or performed visit to a counterparty as a serializable record, bundling its
 * schedule, status, start and end GPS readings, geofence data, route order, checklists, prices,
 * promotions and money totals, with nested lists of other DTO types.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only id, organizationId and createdAt have no default, so kotlinx.serialization rejects input
 * that lacks them, while every other absent field takes its default: empty text, zero, false, an
 * empty list, null for the coordinates, distances and timestamps, status PLANNED and a geofence
 * radius of 200.0 metres.
 */
@Serializable
data class OperationVisitDto(
    val id: String,
    val organizationId: String,
    val employeeUserId: String = "",
    val employeeName: String = "",
    val counterpartyId: String = "",
    val counterpartyName: String = "",
    val planDate: String = "",
    val status: String = "PLANNED",
    val skipReason: String = "",
    val photoUrl: String = "",
    val comment: String = "",
    val startLatitude: Double? = null,
    val startLongitude: Double? = null,
    val startDistanceMeters: Double? = null,
    val endLatitude: Double? = null,
    val endLongitude: Double? = null,
    val endDistanceMeters: Double? = null,
    val startedAt: Long? = null,
    val endedAt: Long? = null,
    val geofenceRadiusMeters: Double = 200.0,
    val geofenceOverrideReason: String = "",
    val geofenceViolation: Boolean = false,
    val gpsTrack: List<OperationVisitTrackPointDto> = emptyList(),
    val stopCount: Int = 0,
    val merchandisingChecklist: List<OperationVisitMerchandisingItemDto> = emptyList(),
    val competitorPrices: List<OperationVisitCompetitorPriceDto> = emptyList(),
    val routeSequence: Int = 0,
    val suggestedRouteOrder: Int = 0,
    val offlineRoutePackageReady: Boolean = false,
    val offlineCachedAt: Long = 0,
    val mobilePriceList: List<OperationVisitPriceListItemDto> = emptyList(),
    val promoExecutions: List<OperationVisitPromoExecutionDto> = emptyList(),
    val sourceReturnDocumentId: String = "",
    val returnAmountTenge: Long = 0,
    val sourceOrderId: String = "",
    val orderAmountTenge: Long = 0,
    val outstandingDebtTenge: Long = 0,
    val creditLimitTenge: Long = 0,
    val creditLimitExceeded: Boolean = false,
    val salesPlanTenge: Long = 0,
    val salesPlanSkuCount: Int = 0,
    val salesPlanCustomerCount: Int = 0,
    val createdAt: Long,
)
