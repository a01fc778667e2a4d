/*
 * Serializable audit log entry: who did what to which entity, with the values before and after.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class AdminAuditLogEntryDto(
    val id: String,
    val action: String = "",
    val result: String = "",
    val path: String = "",
    val actorName: String = "",
    val organizationId: String = "",
    val organizationName: String = "",
    val branchId: String = "",
    val branchName: String = "",
    val userId: String = "",
    val entityType: String = "",
    val entityId: String = "",
    val entityLabel: String = "",
    val requestId: String = "",
    val before: Map<String, String> = emptyMap(),
    val after: Map<String, String> = emptyMap(),
    val createdAt: Long = 0,
)
