/*
 * Serializable value holding two string lists: expectedPermissions and permissions.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationPosPricePermissionEdit(
    val expectedPermissions: List<String>,
    val permissions: List<String>,
)
