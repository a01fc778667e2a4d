/*
 * Serializable record of one organization's module, with enabled flag and update time; description
 * becomes empty when omitted.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationOrganizationModuleDto(
    val id: String,
    val organizationId: String,
    val code: String,
    val title: String,
    val description: String = "",
    val enabled: Boolean,
    val updatedAt: Long,
)
