/*
 * Serializable request describing one named telemetry event; every field except name has a
 * default.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationTelemetryEventRequest(
    val name: String,
    val area: String = "",
    val screen: String = "",
    val metadata: Map<String, String> = emptyMap(),
    val occurredAt: Long = 0,
)
