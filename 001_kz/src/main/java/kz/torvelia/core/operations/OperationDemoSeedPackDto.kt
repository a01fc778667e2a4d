/*
 * Holds one demo seed pack's identity, scenarios, per-entity health totals and suggested next
 * actions as a record that kotlinx.serialization can encode and decode.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only id, version, title and generatedAt lack defaults, so decoding fails without them, while an
 * absent healthStatus becomes "EMPTY".
 */
@Serializable
data class OperationDemoSeedPackDto(
    val id: String,
    val version: String,
    val title: String,
    val description: String = "",
    val environment: String = "",
    val healthStatus: String = "EMPTY",
    val scenarios: List<OperationDemoSeedPackScenarioDto> = emptyList(),
    val totals: List<OperationDemoEntityHealthDto> = emptyList(),
    val nextActions: List<String> = emptyList(),
    val generatedAt: Long
)
