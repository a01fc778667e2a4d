/*
 * Serializable daily charge state of one employee on a billing date.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class BillingEmployeeDiagnosticDto(
    val userId: String,
    val fullName: String = "",
    val billingDate: String = "",
    val status: String = "",
    val reasonCode: String = "",
    val reason: String = "",
)
