/*
 * Holds one user notification as a serializable record, with its read state.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Property names become the serialized field names.
 */
@Serializable
data class UserNotificationDto(
    val id: Long,
    val category: String,
    val entityId: String,
    val title: String,
    val eventKind: String,
    val status: String,
    val createdAt: Long,
    val read: Boolean,
)
