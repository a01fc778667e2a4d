/*
 * Serializable record holding a user's id, full name and list of permission strings.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationPosPriceEmployee(
    val userId: String,
    val fullName: String,
    val permissions: List<String>,
)
