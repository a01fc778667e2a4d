/*
 * Carries one customer's risk prediction for kotlinx serialization, and its defaults let decoding
 * succeed when keys are missing.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationAnalyticsCustomerRiskPredictionDto(
    val customerId: String = "",
    val customerName: String = "",
    val riskLabel: String = "",
    val riskScore: Int = 0,
    val reason: String = "",
    val recommendedAction: String = "",
)
