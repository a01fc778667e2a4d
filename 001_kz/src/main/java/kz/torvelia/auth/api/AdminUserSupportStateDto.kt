/*
 * Serializable support view of one user: bound mobile device, open sessions, block and recovery
 * state.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class AdminUserSupportStateDto(
    val mobileDeviceLabel: String = "",
    val mobileDeviceBound: Boolean = false,
    val mobileDeviceBoundAt: Long? = null,
    val mobileDeviceLastSeenAt: Long? = null,
    val activeSessionCount: Int = 0,
    val sessions: List<SessionDto> = emptyList(),
    val temporarilyBlocked: Boolean = false,
    val recoveryDeliveryAvailable: Boolean = false,
)
