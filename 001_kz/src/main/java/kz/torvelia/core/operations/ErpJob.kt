/*
 * Holds one serializable job record linking an external and an internal item, with its status,
 * revisions, last error, attempt count, attempt history and a free-form JSON payload.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

/**
 * Fields with defaults may be absent when decoding; a missing payload becomes JsonNull, not a
 * Kotlin null.
 */
@Serializable
data class ErpJob(
    val id: String,
    val connectorId: String,
    val entity: String,
    val direction: String,
    val status: String,
    val externalId: String? = null,
    val externalRevision: String? = null,
    val internalId: String? = null,
    val localRevision: String? = null,
    val reason: String? = null,
    val lastError: String? = null,
    val attempts: Int = 0,
    val updatedAt: String,
    val data: JsonElement = JsonNull,
    val attemptHistory: List<ErpAttempt> = emptyList()
)
