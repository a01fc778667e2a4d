/*
 * Serializable record naming a trade point; omitted branch and assigned user fields decode as
 * empty strings.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationImportTradePointRequest(
    val tradePointId: String,
    val branchId: String = "",
    val assignedUserId: String = "",
)
