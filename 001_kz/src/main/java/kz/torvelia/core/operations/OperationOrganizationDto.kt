/*
 * Holds one organization's identity, contact details, tax settings, tenge balance and status as a
 * single serializable value.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, properties without defaults must be present, while email, taxRegime and the other
 * defaulted fields may be missing, leaving vatPayer null.
 */
@Serializable
data class OperationOrganizationDto(
    val id: String,
    val module: String,
    val businessType: String,
    val binOrIin: String,
    val name: String,
    val phone: String,
    val email: String = "",
    val taxRegime: String = "",
    val vatPayer: Boolean? = null,
    val cashRegisterNumber: String = "",
    val legalAddress: String = "",
    val balanceTenge: Long,
    val status: String,
    val createdAt: Long
)
