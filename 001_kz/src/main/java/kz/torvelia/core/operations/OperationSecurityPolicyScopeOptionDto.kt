/*
 * Serializable scope option record; input may omit parentId and active, which then take their
 * declared defaults.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationSecurityPolicyScopeOptionDto(
    val id: String,
    val title: String,
    val type: String,
    val parentId: String = "",
    val active: Boolean = true,
)
