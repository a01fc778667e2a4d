/*
 * Holds a serializable snapshot of user counts per access scope, review and audit counts, a
 * status, and policy action strings.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding tolerates missing keys, and an empty constructor
 * yields READY with zero counts.
 */
@Serializable
data class OperationSecurityBranchPolicyDto(
    val status: String = "READY",
    val branchScopedUserCount: Int = 0,
    val warehouseScopedUserCount: Int = 0,
    val outletScopedUserCount: Int = 0,
    val deliveryScopedUserCount: Int = 0,
    val globalUserCount: Int = 0,
    val reviewUserCount: Int = 0,
    val auditEventCount: Int = 0,
    val policyActions: List<String> = emptyList(),
)
