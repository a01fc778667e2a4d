/*
 * Serializable snapshot of one organization's operations for a user and module, combining stock,
 * visit and sales counters with debt totals, integration issues, recent sync and audit entries,
 * and request, error and session metrics.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Under kotlinx.serialization, defaulted properties may be absent from decoded input and take
 * their defaults, while properties without defaults, generatedAt included, must be present or
 * decoding fails.
 */
@Serializable
data class OperationSupportCockpitDto(
    val organizationId: String,
    val organizationName: String,
    val module: String,
    val userId: String,
    val userName: String,
    val healthStatus: String,
    val branchCount: Int,
    val employeeCount: Int,
    val customerCount: Int,
    val warehouseCount: Int,
    val skuCount: Int,
    val lowStockSkuCount: Int,
    val openVisits: Int,
    val overdueVisits: Int,
    val todaySalesTenge: Long,
    val recentSalesCount: Int,
    val outstandingDebtTenge: Long = 0,
    val overdueCustomerCount: Int = 0,
    val integrationIssues: List<String> = emptyList(),
    val warnings: List<String> = emptyList(),
    val recentSyncJobs: List<OperationSyncJobDto> = emptyList(),
    val recentAuditEvents: List<OperationAuditLogDto> = emptyList(),
    val backendRequestCount: Long = 0,
    val backendErrorCount: Long = 0,
    val clientErrorCount: Long = 0,
    val slowRequests: List<OperationObservabilityMetricDto> = emptyList(),
    val latestClientErrorIds: List<String> = emptyList(),
    val activeSessionCount: Int = 0,
    val generatedAt: Long,
)
