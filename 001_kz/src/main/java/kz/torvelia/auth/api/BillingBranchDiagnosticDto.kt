/*
 * Serializable billing state of one branch: its account, status, reasons and employees.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class BillingBranchDiagnosticDto(
    val account: BranchBillingAccountDto,
    val status: String = "",
    val filterMode: String = "",
    val visibleEmployees: Int = 0,
    val readyEmployees: Int = 0,
    val todayChargedEmployees: Int = 0,
    val reasons: List<String> = emptyList(),
    val employees: List<BillingEmployeeDiagnosticDto> = emptyList(),
)
