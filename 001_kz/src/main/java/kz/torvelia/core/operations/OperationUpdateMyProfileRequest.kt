/*
 * Serializable body for a profile update; each field is optional and defaults to null.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
internal data class OperationUpdateMyProfileRequest(
    val avatarId: String? = null,
    val avatarUrl: String? = null,
    val birthDate: String? = null,
    val preferredLanguage: String? = null
)
