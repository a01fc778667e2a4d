/*
 * Serializable answer of a job retry.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class AdminJobRetryResultDto(
    val message: String = "",
)
