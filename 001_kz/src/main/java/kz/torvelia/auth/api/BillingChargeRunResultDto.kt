/*
 * Serializable outcome of a daily access charge or its dry run.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class BillingChargeRunResultDto(
    val dryRun: Boolean = false,
    val reasonCode: String = "",
    val reason: String = "",
)
