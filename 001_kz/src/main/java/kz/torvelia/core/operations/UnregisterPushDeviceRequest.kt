/*
 * kotlinx-serializable pair of platform and token; decoding fails if either field is absent.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class UnregisterPushDeviceRequest(
    val platform: String,
    val token: String,
)
