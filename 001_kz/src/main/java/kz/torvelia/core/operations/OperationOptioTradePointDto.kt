/*
 * Carries a trade point's identity, contact details, optional coordinates and source organization
 * as a serializable value.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only id and name are required when decoding; any other field missing from the input takes its
 * empty-string or null default.
 */
@Serializable
data class OperationOptioTradePointDto(
    val id: String,
    val name: String,
    val businessType: OperationBusinessType? = null,
    val binOrIin: String = "",
    val phone: String = "",
    val email: String = "",
    val address: String = "",
    val mapUrl: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val sourceOrganizationId: String = "",
    val sourceOrganizationName: String = "",
)
