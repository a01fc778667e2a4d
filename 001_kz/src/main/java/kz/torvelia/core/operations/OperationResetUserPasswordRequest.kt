/*
 * Carries a single password string, which must be present when deserialized because it has no
 * default.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationResetUserPasswordRequest(
    val password: String
)
