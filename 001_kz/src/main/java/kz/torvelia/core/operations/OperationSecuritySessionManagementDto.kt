/*
 * Holds a serializable snapshot of session security: active sessions, mobile devices, device
 * history, password policy, two-factor status and suggested next actions.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only generatedAt lacks a default, so callers must always supply it; otherwise an instance
 * reports READY, zero sessions and empty lists.
 */
@Serializable
data class OperationSecuritySessionManagementDto(
    val status: String = "READY",
    val activeSessionCount: Int = 0,
    val currentSessionHash: String = "",
    val activeSessions: List<OperationSecuritySessionDto> = emptyList(),
    val mobileDevices: List<OperationSecurityMobileDeviceDto> = emptyList(),
    val deviceHistory: List<OperationSecurityDeviceHistoryDto> = emptyList(),
    val passwordPolicy: OperationSecurityPasswordPolicyDto = OperationSecurityPasswordPolicyDto(),
    val twoFactor: OperationSecurityTwoFactorStatusDto = OperationSecurityTwoFactorStatusDto(),
    val nextActions: List<String> = emptyList(),
    val generatedAt: Long
)
