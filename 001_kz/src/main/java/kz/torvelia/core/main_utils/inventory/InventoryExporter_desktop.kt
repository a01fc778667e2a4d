/*
 * Writes CSV text as UTF-8 into a Downloads subfolder of the user's home, opens it with the
 * desktop handler when supported, and returns the absolute path, or null if any step throws.
 */
package kz.torvelia.core.main_utils.inventory

import java.awt.Desktop
import java.io.File

fun exportInventoryCsv(fileName: String, csv: String): String? {
    return try {
        val safeName = fileName
            .replace(Regex("[^A-Za-z0-9._-]"), "_")
            .ifBlank { "optio-inventory.csv" }
        val dir = File(System.getProperty("user.home"), "Downloads/Optio").apply { mkdirs() }
        val file = File(dir, safeName)
        file.writeText(csv, Charsets.UTF_8)
        // A desktop that can't open the saved file doesn't undo the save.
        if (Desktop.isDesktopSupported()) runCatching { Desktop.getDesktop().browse(file.toURI()) }
        file.absolutePath
    } catch (t: Throwable) {
        null
    }
}
