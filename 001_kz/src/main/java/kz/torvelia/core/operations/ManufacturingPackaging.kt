/*
 * Serializable packaging record that pairs a label with a factor kept as a string.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class ManufacturingPackaging(
    val id: String,
    val label: String,
    val factor: String,
)
