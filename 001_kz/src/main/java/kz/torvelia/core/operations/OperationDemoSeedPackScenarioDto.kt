/*
 * Holds one demo seed-pack scenario as a serializable record, pairing required minimum entity
 * counts with current counts and status.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, omitted lists default to empty and an omitted status defaults to EMPTY.
 */
@Serializable
data class OperationDemoSeedPackScenarioDto(
    val id: String,
    val title: String,
    val module: String,
    val binOrIin: String,
    val ownerPhone: String,
    val minimums: List<OperationDemoEntityHealthDto> = emptyList(),
    val workflows: List<String> = emptyList(),
    val currentStatus: String = "EMPTY",
    val currentCounts: List<OperationDemoEntityHealthDto> = emptyList(),
)
