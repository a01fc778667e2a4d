package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/** Yêu cầu thu hồi thiết bị mobile của người dùng. */
@Serializable
data class OperationRevokeMobileDeviceRequest(
    val userId: String,
    val deviceFingerprintHash: String,
    val reason: String,
    val idempotencyKey: String = "",
)
