/*
 * Serializable bundle of a role's notification settings, items, unread count and watermark;
 * decoding accepts a missing nextBeforeId, which then defaults to null.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class UserNotificationCenterDto(
  val role: String,
  val settings: List<UserNotificationSettingDto>,
  val items: List<UserNotificationDto>,
  val unreadCount: Int,
  val watermark: Long,
  val nextBeforeId: Long? = null,
)
