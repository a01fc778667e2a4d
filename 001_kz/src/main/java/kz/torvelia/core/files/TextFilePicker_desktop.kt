/*
 * Shows a native AWT open dialog for .csv or .tsv files and returns the chosen file's name and its
 * UTF-8 text.
 */
package kz.torvelia.core.files

import java.awt.FileDialog
import java.awt.Frame
import java.io.File
import java.io.FilenameFilter
import kotlin.text.Charsets

fun pickCsvTextFile(): PickedTextFile? {
    val dialog = FileDialog(null as Frame?, "Импорт данных Optio (CSV/TSV)", FileDialog.LOAD)
    dialog.filenameFilter = FilenameFilter { _, name ->
        name.endsWith(".csv", ignoreCase = true) || name.endsWith(".tsv", ignoreCase = true)
    }
    // The wildcard name also filters on platforms whose native dialog ignores filenameFilter.
    dialog.file = "*.csv;*.tsv"
    dialog.isVisible = true
    val directory = dialog.directory
    val selectedFile = dialog.file
    dialog.dispose()
    // A cancelled dialog yields null.
    val fileName = selectedFile ?: return null
    val chosen = File(directory, fileName)
    // A leading UTF-8 byte-order mark is stripped from the text.
    return PickedTextFile(
        name = chosen.name,
        content = chosen.readText(Charsets.UTF_8).removePrefix("\uFEFF"),
    )
}
