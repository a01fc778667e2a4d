/*
 * Carries one manufacturing posting: quantities and costs as strings, plus the materials it
 * consumed.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Input may omit expiry, actualCost and unitCost, which default to null; every other field is
 * required.
 */
@Serializable
data class ManufacturingPosting(
    val postedOn: String,
    val goodQuantity: String,
    val rejectQuantity: String,
    val rejectReason: String,
    val batchNumber: String,
    val expiry: String? = null,
    val actualCost: String? = null,
    val unitCost: String? = null,

    val materials: List<ManufacturingMaterial>,
)
