/*
 * Serializable Kaspi QR payment record: amount, QR payload and the provider's status (PENDING
 * until Kaspi confirms it).
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class KaspiQrPaymentDto(
    val id: String,
    val amountTenge: Long = 0,
    val qrPayload: String = "",
    val status: String = "",
    val sandbox: Boolean = false,
)
