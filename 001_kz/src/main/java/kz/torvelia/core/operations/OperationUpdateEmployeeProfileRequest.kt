/*
 * Serializable employee profile update where fullName and phone are required; other text fields
 * default to empty and coordinates default to null when omitted.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationUpdateEmployeeProfileRequest(
    val fullName: String,
    val phone: String,
    val email: String = "",
    val address: String = "",
    val mapUrl: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null
)
