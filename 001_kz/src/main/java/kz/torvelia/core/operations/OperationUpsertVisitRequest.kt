/*
 * Holds a visit's planning, location, timing, checklist and sales fields as one
 * kotlinx-serializable value, and gives every property a default so that decoding a JSON object
 * that omits some fields still succeeds.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Absent fields decode to empty strings, zeros, empty lists, status PLANNED or a 200.0 geofence
 * radius. The nullable id, coordinates, distances and timestamps decode to null, which keeps "not
 * set" apart from zero. With the default Json configuration, properties still holding their
 * defaults are left out when encoding.
 */
@Serializable
data class OperationUpsertVisitRequest(
    val id: String? = null,
    val employeeUserId: String = "",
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
    val gpsTrack: List<OperationVisitTrackPointDto> = emptyList(),
    val merchandisingChecklist: List<OperationVisitMerchandisingItemDto> = emptyList(),
    val competitorPrices: List<OperationVisitCompetitorPriceDto> = emptyList(),
    val routeSequence: Int = 0,
    val offlineRoutePackageReady: Boolean = false,
    val offlineCachedAt: Long = 0L,
    val mobilePriceList: List<OperationVisitPriceListItemDto> = emptyList(),
    val promoExecutions: List<OperationVisitPromoExecutionDto> = emptyList(),
    val sourceReturnDocumentId: String = "",
    val returnAmountTenge: Long = 0L,
    val sourceOrderId: String = "",
    val orderAmountTenge: Long = 0L,
    val outstandingDebtTenge: Long = 0L,
    val creditLimitTenge: Long = 0L,
    val salesPlanTenge: Long = 0L,
    val salesPlanSkuCount: Int = 0,
    val salesPlanCustomerCount: Int = 0,
)
