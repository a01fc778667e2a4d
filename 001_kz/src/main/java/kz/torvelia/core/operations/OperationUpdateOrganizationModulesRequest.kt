/*
 * Serializable request body carrying a required list of organization module toggles.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
internal data class OperationUpdateOrganizationModulesRequest(
    val modules: List<OperationOrganizationModuleToggleDto>
)
