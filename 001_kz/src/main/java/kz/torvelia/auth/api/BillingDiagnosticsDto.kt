/*
 * Serializable billing diagnostics of one organization: per-branch accounts with their employees'
 * daily charge state, the policy and the runtime switch.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class BillingDiagnosticsDto(
    val organizationId: String,
    val summary: BillingDiagnosticsSummaryDto = BillingDiagnosticsSummaryDto(),
    val branches: List<BillingBranchDiagnosticDto> = emptyList(),
    val policy: BillingPolicyDto = BillingPolicyDto(),
    val unassignedEmployees: List<BillingEmployeeDiagnosticDto> = emptyList(),
    val runtime: BillingRuntimeDto = BillingRuntimeDto(),
)
