/*
 * Describes a backend readiness report, with its checks and suggested next actions, for encoding
 * and decoding through kotlinx.serialization.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Decoding fails if status, service, environment, demoSeedRequired or generatedAt is missing,
 * while absent fields that have defaults take those defaults.
 */
@Serializable
data class OperationBackendReadinessDto(
    val status: String,
    val service: String,
    val version: String = "local",
    val environment: String,
    val demoSeedRequired: Boolean,
    val seedVersion: String = "",
    val generatedAt: Long,
    val checks: List<OperationBackendReadinessCheckDto> = emptyList(),
    val nextActions: List<String> = emptyList(),
)
