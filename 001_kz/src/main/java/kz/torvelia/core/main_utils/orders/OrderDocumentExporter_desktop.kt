/*
 * Writes order HTML or CSV as UTF-8 into Downloads/Optio under the user's home and opens it with
 * the desktop's default handler. It returns the absolute path, or null if the file can't be written.
 */
package kz.torvelia.core.main_utils.orders

import java.awt.Desktop
import java.io.File

import kotlin.text.Charsets

fun exportOrderDocumentHtml(fileName: String, html: String): String? = exportOrderFile(fileName, html)

fun exportOrdersCsv(fileName: String, csv: String): String? = exportOrderFile(fileName, csv)

private fun exportOrderFile(fileName: String, content: String): String? {
    return runCatching {
        // Characters other than ASCII letters, digits, dot, underscore and hyphen become
        // underscores.
        val safeName = fileName.replace(Regex("[^A-Za-z0-9._-]"), "_").ifBlank { "optio-orders-export.html" }
        val userHome = System.getProperty("user.home")
        val dir = File(userHome, "Downloads/Optio").apply { mkdirs() }
        val file = File(dir, safeName)
        file.writeText(content, Charsets.UTF_8)
        // A desktop that can't open the saved file doesn't undo the save.
        if (Desktop.isDesktopSupported()) {
            runCatching { Desktop.getDesktop().browse(file.toURI()) }
        }
        file.absolutePath
    }.getOrNull()
}
