/*
 * Loads the backend stock report into a Compose state holder and reports progress through a shared
 * message state. On failure the previous report is kept, and a blank or missing error text is
 * replaced by a fallback notice. The cached stock balances are refreshed only after that message
 * is set.
 */
package kz.torvelia.core.main_utils.reports

import androidx.compose.runtime.MutableState
import kz.torvelia.core.formatPlatformDateTime
import kz.torvelia.core.operations.BootstrapRefreshModule
import kz.torvelia.core.operations.OperationAnalyticsStockReportSummaryDto
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun stockReportBackendRefresh(
    api: OptioOperationsApi,
    message: MutableState<String?>,
    backendReport: MutableState<OperationAnalyticsStockReportSummaryDto?>
) {
    message.value = "Обновляю backend stock report..."
    api.getStockReport(limit = 100)
        .onSuccess { report ->
            backendReport.value = report
            message.value = "Backend stock report обновлен: ${report.status} · ${formatPlatformDateTime(report.generatedAt)}"
        }
        .onFailure { error ->
            message.value = "Backend stock report недоступен: ${error.message.orEmpty().ifBlank { "обновляю cache fallback" }}"
            // Fall back to refreshing the cached stock balances
            OperationsBootstrapCache.refreshModule(BootstrapRefreshModule.StockBalances, api)
        }
}
