/*
 * Serializable payload pairing a module code with an enabled flag.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationOrganizationModuleToggleDto(
    val code: String,
    val enabled: Boolean,
)
