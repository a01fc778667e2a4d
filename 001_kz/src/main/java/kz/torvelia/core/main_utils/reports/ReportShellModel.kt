/*
 * Collects one report's title and description with optional source, operation metadata, filter
 * labels, loading, empty and error states, export flag and message, issues and next actions; only
 * title and description lack defaults.
 */
package kz.torvelia.core.main_utils.reports

import kz.torvelia.core.operations.OperationReportMetadataDto

data class ReportShellModel(
    val title: String,
    val description: String,
    val source: String = "",
    val metadata: OperationReportMetadataDto? = null,
    val activeFilters: List<String> = emptyList(),
    val loading: Boolean = false,
    val empty: Boolean = false,
    val error: String = "",
    val exportEnabled: Boolean = false,
    val exportMessage: String = "",
    val issues: List<String> = emptyList(),
    val nextActions: List<String> = emptyList(),
)
