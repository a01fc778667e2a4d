/*
 * Serializable payload pairing one notification category name with its desired enabled flag.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class UpdateUserNotificationSettingRequest(
  val category: String,
  val enabled: Boolean,
)
