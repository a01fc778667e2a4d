/*
 * Serializable alert rule: threshold over a window, cooldown, channel and its current value and
 * status.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class AdminAlertRuleDto(
    val code: String,
    val title: String = "",
    val enabled: Boolean = true,
    val threshold: Int = 0,
    val windowMinutes: Int = 0,
    val cooldownMinutes: Int = 0,
    val channel: String = "",
    val status: String = "",
    val currentValue: Long = 0,
    val externalMonitorRequired: Boolean = false,
)
