/*
 * Holds one serializable device-history record: which phone and module, whether it succeeded, and
 * when.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * The defaults on reason and deviceLabel let decoding succeed when those keys are absent.
 */
@Serializable
data class OperationSecurityDeviceHistoryDto(
    val id: String,
    val phone: String,
    val module: String,
    val success: Boolean,
    val reason: String = "",
    val deviceLabel: String = "Optio app session",
    val createdAt: Long,
)
