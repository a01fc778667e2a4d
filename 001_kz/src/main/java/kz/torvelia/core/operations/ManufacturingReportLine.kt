/*
 * Carries one product's planned, actual and loss figures, all kept as text.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Input may omit cost, which then decodes as null.
 */
@Serializable
data class ManufacturingReportLine(
    val productId: String,
    val name: String,
    val unit: String,
    val planned: String,
    val actual: String,
    val loss: String,
    val cost: String? = null
)
