/*
 * Serializable record of an issue key, counterparty, warehouse and string period bounds; side
 * defaults to CUSTOMER when omitted.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationIssueDistributionStatement(
    val issueKey: String,
    val counterpartyId: String,
    val periodFrom: String,
    val periodTo: String,
    val warehouseId: String,
    val side: String = "CUSTOMER",
)
