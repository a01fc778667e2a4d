/*
 * Payload that registers a device's push token with its platform and app build.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * A missing environment decodes as "production", and by default that value is not encoded.
 */
@Serializable
data class RegisterPushDeviceRequest(
    val platform: String,
    val token: String,
    val appBuild: Int,
    val appVersion: String,
    val environment: String = "production",
)
