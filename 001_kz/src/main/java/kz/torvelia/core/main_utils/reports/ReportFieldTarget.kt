/*
 * Each field target pairs a role string, the ReportMobileStep of the same name, and the text key
 * for its label, so one constant ties a role to its step and caption.
 */
package kz.torvelia.core.main_utils.reports

internal enum class ReportFieldTarget(
    val role: String,
    val step: ReportMobileStep,
    val textKey: ReportBuilderTextKey,
) {
    Row("row", ReportMobileStep.Rows, ReportBuilderTextKey.Rows),
    Column("column", ReportMobileStep.Columns, ReportBuilderTextKey.Columns),
    Filter("filter", ReportMobileStep.Filters, ReportBuilderTextKey.Filters),
    Value("value", ReportMobileStep.Values, ReportBuilderTextKey.Values),
}
