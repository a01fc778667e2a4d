/*
 * Serializable record of a device's platform, app build and version, environment, and registration
 * and update times held as Long values.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class PushDeviceRegistrationDto(
    val platform: String,
    val appBuild: Int,
    val appVersion: String,
    val environment: String,
    val registeredAt: Long,
    val updatedAt: Long
)
