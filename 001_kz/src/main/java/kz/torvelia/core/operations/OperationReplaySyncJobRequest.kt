/*
 * Serializable request whose reason falls back to "manual_replay" when omitted.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationReplaySyncJobRequest(
    val reason: String = "manual_replay",
)
