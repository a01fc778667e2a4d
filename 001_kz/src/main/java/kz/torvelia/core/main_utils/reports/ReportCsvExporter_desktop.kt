/*
 * Writes CSV text to a file in a Downloads/Optio folder under the user's home, asks the desktop to
 * open it, and returns the absolute path, or null on any failure.
 */
package kz.torvelia.core.main_utils.reports

import java.awt.Desktop
import java.io.File

internal fun exportReportCsv(fileName: String, csv: String): String? {
    return runCatching {
        // Each character outside letters, digits, dot, underscore and hyphen becomes one
        // underscore, so "sales report.csv" becomes "sales_report.csv"; only an empty name reaches
        // the fallback.
        val safeFileName = fileName.replace(Regex("""[^A-Za-z0-9._-]"""), "_")
            .ifBlank { "optio-report.csv" }
        val directory = File(System.getProperty("user.home"), "Downloads/Optio")
            .also { it.mkdirs() }
        val file = File(directory, safeFileName)
        file.writeText(csv, Charsets.UTF_8)
        // Where opening is unsupported, the file is still written and its path returned.
        // Opening can fail too (no browser for the file): the file is written, so its path is still returned.
        if (Desktop.isDesktopSupported()) {
            runCatching { Desktop.getDesktop().browse(file.toURI()) }
        }
        file.absolutePath
    }.getOrElse {
        // Any failure while writing or opening the file yields no path.
        null
    }
}
