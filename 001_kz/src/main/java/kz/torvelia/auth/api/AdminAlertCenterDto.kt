/*
 * Serializable platform alert center: rules, fired events and the e-mail channel state.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class AdminAlertCenterDto(
    val unreadCount: Int = 0,
    val emailConfigured: Boolean = false,
    val emailRecipientMasked: String = "",
    val generatedAt: Long = 0,
    val rules: List<AdminAlertRuleDto> = emptyList(),
    val events: List<AdminAlertEventDto> = emptyList(),
)
