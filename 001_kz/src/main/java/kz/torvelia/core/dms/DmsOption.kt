/*
 * Serializable pick-list entry of the DMS screens: a buyer, an offered product or a catalogue hit.
 */
package kz.torvelia.core.dms

import kotlinx.serialization.Serializable

@Serializable
data class DmsOption(
    val id: String,
    val name: String,
)
