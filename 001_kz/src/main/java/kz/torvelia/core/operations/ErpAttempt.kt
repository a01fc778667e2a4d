/*
 * Serializable record of one attempt; HTTP status and error default to null.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class ErpAttempt(
    val attempt: Int,
    val result: String,
    val at: String,
    val httpStatus: Int? = null,
    val error: String? = null
)
