/*
 * Holds one manufacturer's batch, quantity, cost and quality-failure totals as a single
 * serializable record.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every field defaults to zero, so input that omits a key still decodes.
 */
@Serializable
data class OperationAnalyticsManufacturerDashboardDto(
    val batchCount: Int = 0,
    val outputQuantity: Double = 0.0,
    val rawExpectedQuantity: Double = 0.0,
    val rawActualQuantity: Double = 0.0,
    val totalCostTenge: Long = 0L,
    val scrapQuantity: Double = 0.0,
    val qualityFailedCount: Int = 0,
)
