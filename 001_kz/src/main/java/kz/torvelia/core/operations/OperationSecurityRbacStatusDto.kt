/*
 * Carries a serializable snapshot of access-control enforcement: two enforcement flags, two counts
 * and a status text.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Omitted fields decode to these defaults, both enforced, zero counts, "READY".
 */
@Serializable data class OperationSecurityRbacStatusDto(
    val routeLevelEnforced: Boolean = true,
    val scopeLevelEnforced: Boolean = true,
    val backendGuardCount: Int = 0,
    val frontendPermissionCount: Int = 0,
    val status: String = "READY"
)
