/*
 * Describes one endpoint mapping as a serializable record, filling in required headers and status
 * when they are omitted.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be absent from decoded input, while the other properties must be
 * present.
 */
@Serializable
data class OperationSmartUpEndpointDto(
    val id: String,
    val family: String,
    val entity: String,
    val action: String,
    val direction: String,
    val smartUpPath: String,
    val optioCapability: String,
    val requiredHeaders: List<String> = listOf("project_code", "filial_id"),
    val status: String = "SUPPORTED",
)
