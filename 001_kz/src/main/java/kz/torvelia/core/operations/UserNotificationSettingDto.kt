/*
 * Serializable record saying whether one notification category is enabled.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class UserNotificationSettingDto(
    val category: String,
    val enabled: Boolean,
)
