/*
 * Serializable employee a ledger charge was made for.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class BranchBillingLedgerEmployeeDto(
    val fullName: String = "",
)
