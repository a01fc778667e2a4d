/*
 * Holds one metric as three display strings: title, value and subtitle.
 */
package kz.torvelia.core.main_utils.reports

internal data class ReportMetric(val title: String, val value: String, val subtitle: String)
