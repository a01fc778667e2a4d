/*
 * Carries one client payment record tied to an organization and counterparty as a serializable
 * value object.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, id, organizationId, amountTenge and createdAt must be present; any other missing
 * field takes its default, such as paymentMethod "CASH" and status "ACCEPTED".
 */
@Serializable
data class OperationClientPaymentDto(
    val id: String,
    val organizationId: String,
    val counterpartyId: String = "",
    val counterpartyName: String = "",
    val paymentNumber: String = "",
    val paymentDate: String = "",
    val amountTenge: Long,
    val paymentMethod: String = "CASH",
    val status: String = "ACCEPTED",
    val externalProvider: String = "",
    val externalId: String = "",
    val comment: String = "",
    val createdAt: Long
)
