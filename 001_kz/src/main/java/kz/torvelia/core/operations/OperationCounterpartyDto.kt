/*
 * Holds one counterparty record as an immutable value that kotlinx.serialization can encode and
 * decode, with copy and equality from the data class.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, only id, organizationId, name, role and createdAt must be present; any other
 * missing key falls back to an empty string, zero, null or true.
 */
@Serializable
data class OperationCounterpartyDto(
    val id: String,
    val organizationId: String,
    val name: String,
    val role: String,
    val branchId: String = "",
    val branchName: String = "",
    val assignedUserId: String = "",
    val assignedUserName: String = "",
    val businessType: OperationBusinessType? = null,
    val binOrIin: String = "",
    val phone: String = "",
    val email: String = "",
    val address: String = "",
    val mapUrl: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val creditLimitTenge: Long = 0L,
    val paymentTermDays: Int = 0,
    val contractNumber: String = "",
    val contractDate: String = "",
    val contractStatus: String = "",
    val isActive: Boolean = true,
    val createdAt: Long,
)
