/*
 * Holds one report text as three strings: kk, en and tr.
 */
package kz.torvelia.core.main_utils.reports

internal data class ReadyReportCopy(
    val kk: String,
    val en: String,
    val tr: String,
)
