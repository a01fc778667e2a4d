/*
 * Holds a regex paired with kk, en and tr strings; the type is private to this file.
 */
package kz.torvelia.core.main_utils.reports

internal data class ReadyReportPattern(
    val regex: Regex,
    val kk: String,
    val en: String,
    val tr: String
)
