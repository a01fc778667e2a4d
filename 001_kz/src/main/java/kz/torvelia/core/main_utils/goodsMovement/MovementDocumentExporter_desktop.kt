/*
 * Saves HTML or CSV export text under the user's Downloads/Optio folder, opens the file with the
 * desktop handler when supported, and returns its absolute path, or null when any step throws.
 */
package kz.torvelia.core.main_utils.goodsMovement

import java.awt.Desktop
import java.io.File

fun exportMovementDocumentHtml(fileName: String, html: String): String? {
    return exportMovementDocumentFile(fileName, html)
}

fun exportMovementDocumentsCsv(fileName: String, csv: String): String? {
    return exportMovementDocumentFile(fileName, csv)
}

private fun exportMovementDocumentFile(fileName: String, content: String): String? {
    return runCatching {
        // Characters other than letters, digits, dot, underscore and hyphen become underscores, so
        // "a b/c" becomes "a_b_c".
        val safeName = fileName.replace(Regex("[^A-Za-z0-9._-]"), "_")
            .ifBlank { "optio-movement-document.html" }
        val dir = File(System.getProperty("user.home"), "Downloads/Optio")
        dir.mkdirs()
        val file = File(dir, safeName)
        file.writeText(content, Charsets.UTF_8)
        // A desktop that can't open the saved file doesn't undo the save.
        if (Desktop.isDesktopSupported()) {
            runCatching { Desktop.getDesktop().browse(file.toURI()) }
        }
        file.absolutePath
    }.getOrNull()
}
