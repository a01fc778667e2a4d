/*
 * Serializable billing runtime switch with its organization and branch allow lists (empty: all).
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class BillingRuntimeDto(
    val enabled: Boolean = true,
    val organizationAllowlist: List<String> = emptyList(),
    val branchAllowlist: List<String> = emptyList(),
)
