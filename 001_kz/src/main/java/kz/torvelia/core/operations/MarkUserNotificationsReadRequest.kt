/*
 * Serializable request body with notification ids and an optional throughId; both fields can be
 * omitted.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class MarkUserNotificationsReadRequest(
    val ids: List<Long> = emptyList(),
    val throughId: Long? = null,
)
