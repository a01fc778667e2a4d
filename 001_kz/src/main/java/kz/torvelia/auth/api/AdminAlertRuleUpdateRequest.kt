/*
 * Serializable edit of one alert rule.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class AdminAlertRuleUpdateRequest(
    val enabled: Boolean,
    val threshold: Int,
    val windowMinutes: Int,
    val cooldownMinutes: Int,
    val channel: String,
)
