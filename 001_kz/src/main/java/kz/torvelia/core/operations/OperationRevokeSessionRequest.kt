/*
 * Holds a request's string fields as an immutable data class that kotlinx.serialization can encode
 * and decode.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, any missing field takes its default: an empty string, or SESSION for scope.
 */
@Serializable
public data class OperationRevokeSessionRequest(
    public val tokenHash: String = "",
    public val userId: String = "",
    public val scope: String = "SESSION",
    public val platform: String = "",
    public val reason: String = "",
    public val idempotencyKey: String = "",
)
