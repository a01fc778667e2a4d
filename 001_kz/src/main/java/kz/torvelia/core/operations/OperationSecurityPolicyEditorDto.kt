/*
 * Carries one serializable snapshot of the data for a security-policy editor: role presets, a
 * branch policy, users, branch and warehouse options, a permission catalog and warnings.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every property except generatedAt has a default, so both construction and decoding require only
 * generatedAt; a missing status becomes READY and missing lists become empty.
 */
@Serializable
data class OperationSecurityPolicyEditorDto(
    val status: String = "READY",
    val rolePresets: List<OperationRolePresetDto> = emptyList(),
    val branchPolicy: OperationSecurityBranchPolicyDto = OperationSecurityBranchPolicyDto(),
    val users: List<OperationSecurityPolicyEditorUserDto> = emptyList(),
    val branchOptions: List<OperationSecurityPolicyScopeOptionDto> = emptyList(),
    val warehouseOptions: List<OperationSecurityPolicyScopeOptionDto> = emptyList(),
    val permissionCatalog: List<String> = emptyList(),
    val warnings: List<String> = emptyList(),
    val generatedAt: Long,
)
