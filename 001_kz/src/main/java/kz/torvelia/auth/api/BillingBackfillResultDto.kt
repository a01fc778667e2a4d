/*
 * Serializable outcome of creating the missing branch billing accounts.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class BillingBackfillResultDto(
    val createdCount: Int = 0,
)
