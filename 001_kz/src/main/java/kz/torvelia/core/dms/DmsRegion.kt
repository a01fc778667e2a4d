package kz.torvelia.core.dms

import kotlinx.serialization.Serializable

/** A named region with its consolidated totals. */
@Serializable
data class DmsRegion(
    val name: String,
    val totals: DmsConsolidation,
)
