package kz.torvelia.core.dms

import kotlinx.serialization.Serializable

/**
 * Aggregated DMS metrics for one product. Every measure except [mappingId] is optional and `null` when absent.
 */
@Serializable
data class DmsProductAggregate(
    val mappingId: String,
    val secondaryUnits: Double? = null,
    val secondaryTenge: Long? = null,
    val stockUnits: Double? = null,
    val checkedOutlets: Int? = null,
    val presentOutlets: Int? = null,
)
