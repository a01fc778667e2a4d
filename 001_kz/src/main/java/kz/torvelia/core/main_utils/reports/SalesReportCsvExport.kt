/*
 * Requests the sales report as CSV for a date range and search text, hands it to exportReportCsv
 * under a fixed file name, and reports each stage through one Compose state string.
 */
package kz.torvelia.core.main_utils.reports

import androidx.compose.runtime.MutableState
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun salesReportCsvExport(
    api: OptioOperationsApi,
    exportMessage: MutableState<String>,
    periodFrom: MutableState<String>,
    periodTo: MutableState<String>,
    search: MutableState<String>
) {
    exportMessage.value = "Готовлю CSV..."
    // Fields are read once before the suspending call, so later edits don't change the request.
    val fromValue = periodFrom.value
    val toValue = periodTo.value
    val searchValue = search.value
    // A null file name from exportReportCsv gives the unavailable message rather than an error.
    api.exportSalesReportCsv(
        dateFrom = fromValue,
        dateTo = toValue,
        q = searchValue,
        limit = 100
    ).onSuccess { csv ->
        exportMessage.value = exportReportCsv("optio-sales-report.csv", csv)
            ?.let { fileName -> "CSV открыт: $fileName · UTF-8" }
            ?: "CSV export недоступен на этом устройстве."
    }.onFailure { error ->
        exportMessage.value = "CSV export недоступен: ${error.message.orEmpty()}"
    }
}
