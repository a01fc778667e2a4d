/*
 * Holds one checklist override audit entry, whose permission field takes its default when omitted.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class FieldChecklistOverrideAuditDto(val reason: String,val actor: String,val timestamp: Long,val permission: String = "visits.override.requirements")
