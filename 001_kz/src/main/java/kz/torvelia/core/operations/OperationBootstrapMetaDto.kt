/*
 * Holds a bootstrap mode and the names of truncated collections.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Missing keys decode to mode FULL and an empty list.
 */
@Serializable
data class OperationBootstrapMetaDto(
    val mode: String = "FULL",
    val truncatedCollections: List<String> = emptyList(),
)
