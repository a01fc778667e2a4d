/*
 * Serializable data holding a counterparty's identity, contact, location, credit and contract
 * details, sent as one request to create or update a counterparty.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, only name is required and every other missing field takes its default: role
 * "SUPPLIER", isActive true, zero credit limit and payment term, null id, business type and
 * coordinates, and empty strings elsewhere.
 */
@Serializable
data class OperationUpsertCounterpartyRequest(
    val id: String? = null,
    val name: String,
    val role: String = "SUPPLIER",
    val branchId: String = "",
    val assignedUserId: String = "",
    val businessType: OperationBusinessType? = null,
    val binOrIin: String = "",
    val phone: String = "",
    val email: String = "",
    val address: String = "",
    val mapUrl: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val creditLimitTenge: Long = 0,
    val paymentTermDays: Int = 0,
    val contractNumber: String = "",
    val contractDate: String = "",
    val contractStatus: String = "",
    val isActive: Boolean = true
)
