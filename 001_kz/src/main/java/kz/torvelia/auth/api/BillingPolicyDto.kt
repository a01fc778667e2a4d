/*
 * Serializable platform billing policy: whether daily access is billed and its default daily rate.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class BillingPolicyDto(
    val enabled: Boolean = true,
    val dailyRateTenge: Long = 0,
)
