/*
 * Saves HTML under the user's Downloads/Optio folder and opens it when the desktop allows. It
 * returns the absolute path, or null on any exception.
 */
package kz.torvelia.core.presentation

import java.awt.Desktop
import java.io.File

fun exportRetailDocumentHtml(fileName: String, html: String): String? = runCatching {
    // Each character outside letters, digits, dot, underscore and hyphen becomes an underscore; a
    // blank result falls back to the default name.
    val safeName = fileName.replace(Regex("[^A-Za-z0-9._-]"), "_").ifBlank { "optio-document.html" }
    val targetDir = File(System.getProperty("user.home"), "Downloads/Optio").apply { mkdirs() }
    val targetFile = File(targetDir, safeName)
    targetFile.writeText(html, Charsets.UTF_8)
    if (Desktop.isDesktopSupported()) {
        Desktop.getDesktop().browse(targetFile.toURI())
    }
    targetFile.absolutePath
}.getOrNull()
