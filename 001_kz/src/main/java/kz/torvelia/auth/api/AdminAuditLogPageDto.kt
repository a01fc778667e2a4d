/*
 * Serializable page of the platform audit log with the total count of matching entries.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class AdminAuditLogPageDto(
    val entries: List<AdminAuditLogEntryDto> = emptyList(),
    val total: Int = 0,
)
