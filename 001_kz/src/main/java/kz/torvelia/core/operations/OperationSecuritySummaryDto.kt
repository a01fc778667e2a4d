/*
 * Bundles an operation's security sections (roles, branch policy and permissions, sessions, audit
 * log, devices, password policy and two-factor) into one serializable value.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that omits a key yields an empty list or a
 * default section instead of an error.
 */
@Serializable
data class OperationSecuritySummaryDto(
    val rbac: OperationSecurityRbacStatusDto = OperationSecurityRbacStatusDto(),
    val branchPolicy: OperationSecurityBranchPolicyDto = OperationSecurityBranchPolicyDto(),
    val branchPermissions: List<OperationSecurityBranchPermissionDto> = emptyList(),
    val activeSessions: List<OperationSecuritySessionDto> = emptyList(),
    val auditLogUi: OperationSecurityAuditLogUiDto = OperationSecurityAuditLogUiDto(),
    val deviceHistory: List<OperationSecurityDeviceHistoryDto> = emptyList(),
    val passwordPolicy: OperationSecurityPasswordPolicyDto = OperationSecurityPasswordPolicyDto(),
    val twoFactor: OperationSecurityTwoFactorStatusDto = OperationSecurityTwoFactorStatusDto(),
)
