package kz.torvelia.core.main_utils.integrations

import kotlinx.serialization.Serializable

// Provider account with its API token, limits and the roles allowed to use it.
@Serializable
data class IntegrationAccount(
    val id: String,
    val provider: String,
    val purpose: String,
    val status: String,
    val token: String = "",
    val tokenSaved: Boolean = false,
    val merchantId: String = "",
    val webhookUrl: String = "",
    val dailyLimit: String = "500000",
    val enabled: Boolean = false,
    val allowedRoles: Set<String> = emptySet()
)
