package kz.torvelia.core.dms

import kotlinx.serialization.Serializable

/** A published aggregate: optional revenue and stock date plus the per-product lines. */
@Serializable
data class DmsPublication(
    val revenueTenge: Long? = null,
    val stockAsOf: String? = null,
    val publishedAt: String,
    val coveredThrough: String,
    val products: List<DmsProductAggregate>,
)
