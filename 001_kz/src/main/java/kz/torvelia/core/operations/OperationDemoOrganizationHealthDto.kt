/*
 * Carries a serializable summary of one organization: its identifiers, owner phone, module, login
 * status, nested entity records and warning strings.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input, so organizationId is optional and both
 * lists fall back to empty.
 */
@Serializable
data class OperationDemoOrganizationHealthDto(
    val binOrIin: String,
    val organizationId: String = "",
    val organizationName: String,
    val ownerPhone: String,
    val module: String,
    val loginStatus: String,
    val entities: List<OperationDemoEntityHealthDto> = emptyList(),
    val warnings: List<String> = emptyList(),
)
