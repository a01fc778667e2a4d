/*
 * Serializable background job (import, sync …) with its attempts and dead-letter state.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

/**
 * Holds one job row as the server sends it. Only id is required; any other field missing from the
 * JSON decodes to its blank, zero or false default. OptioAuthApi.retrySyncJob addresses a job by
 * its companyId and id.
 */
@Serializable
data class AdminJobDto(
    val id: String,
    val companyId: String = "",
    val type: String = "",
    val title: String = "",
    val status: String = "",
    val reason: String = "",
    val organizationId: String = "",
    val organizationName: String = "",
    val scopeName: String = "",
    val actor: String = "",
    val updatedAt: Long = 0,
    val checkpoint: String = "",
    val attempt: Int = 0,
    val maxAttempts: Int = 0,
    val idempotencyKey: String = "",
    val deadLetter: Boolean = false,
    val retryable: Boolean = false,
)
