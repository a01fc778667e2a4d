/*
 * Carries one client payment's data as a kotlinx-serializable value, with defaults filling absent
 * fields.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only amountTenge lacks a default, so decoding fails without it; omitted method and status become
 * CASH and ACCEPTED.
 */
@Serializable
data class OperationUpsertClientPaymentRequest(
    val id: String? = null,
    val idempotencyKey: String = "",
    val counterpartyId: String = "",
    val counterpartyName: String = "",
    val paymentNumber: String = "",
    val paymentDate: String = "",
    val amountTenge: Long,
    val paymentMethod: String = "CASH",
    val status: String = "ACCEPTED",
    val externalProvider: String = "",
    val externalId: String = "",
    val comment: String = ""
)
