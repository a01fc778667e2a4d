/*
 * Desktop versions of the import file picker and export saver, each built once by remember around
 * an AWT FileDialog. rememberUpdatedState lets the remembered lambdas always call the newest
 * onResult without rebuilding the picker or saver. The picker checks the chosen file's size, reads
 * it into a payload with a MIME type taken from its extension, and reports success, failure or
 * null on cancel. The saver writes the payload bytes to the chosen path, adding the suggested
 * extension when it is missing.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import java.awt.FileDialog
import java.awt.Frame
import java.io.File
import java.io.FilenameFilter
import kz.torvelia.auth.api.ImportCenterFilePayload

@Composable
fun rememberImportCenterFilePicker(
    onResult: (Result<ImportCenterFilePayload>?) -> Unit,
): ImportCenterFilePicker {
    // The lambda below reads this delegate when it runs, so a new onResult passed on recomposition
    // takes effect.
    val latestResult by rememberUpdatedState(onResult)
    return remember {
        ImportCenterFilePicker {
            val dialog = FileDialog(null as Frame?, "Импорт данных Optio", FileDialog.LOAD).apply {
                // Matching uses the lowercased extension, so "DATA.CSV" is shown, while a name
                // with no dot yields "" and is hidden.
                filenameFilter = FilenameFilter { _, name -> name.substringAfterLast('.', "").lowercase() in setOf("xlsx", "csv", "tsv") }
                // The dialog is modal by default, so this blocks until the user closes it; file
                // and directory are read afterwards.
                isVisible = true
            }
            val selected = dialog.file?.let { File(dialog.directory, it) }
            if (selected == null) {
                // A null result means the selection was cancelled.
                latestResult(null)
                return@ImportCenterFilePicker
            }
            val result = runCatching {
                // The size is checked before any bytes are read; the limit is 10,485,760 bytes,
                // and a failed check becomes a failed Result.
                check(selected.length() <= MAX_IMPORT_FILE_BYTES) { "Файл превышает лимит 10 МБ" }
                ImportCenterFilePayload(
                    selected.name,
                    selected.readBytes(),
                    mimeTypeFor(selected.name),
                )
            }
            latestResult(result)
        }
    }
}

@Composable
fun rememberImportCenterFileExporter(
    onResult: (Result<String>) -> Unit,
): ImportCenterFileExporter {
    val latestResult by rememberUpdatedState(onResult)
    return remember {
        ImportCenterFileExporter { file ->
            val dialog = FileDialog(null as Frame?, "Сохранить экспорт Optio", FileDialog.SAVE).apply {
                this.file = file.fileName
                isVisible = true
            }
            // If the dialog returns "out" for a suggested "report.xlsx", the target becomes
            // "out.xlsx".
            val chosen = dialog.file?.let { File(dialog.directory, it).withExpectedExtension(file.fileName) }
            if (chosen == null) {
                // The callback takes no null, so a cancelled save is reported as a failure
                // instead.
                latestResult(Result.failure(IllegalStateException("Сохранение отменено")))
                return@ImportCenterFileExporter
            }
            // A write error becomes a failure; success carries the absolute path that was written.
            latestResult(runCatching {
                chosen.writeBytes(file.bytes)
                chosen.absolutePath
            })
        }
    }
}

private fun File.withExpectedExtension(suggestedName: String): File {
    // "report.xlsx" gives "xlsx"; a suggested name with no extension leaves the file unchanged.
    val expected = suggestedName.substringAfterLast('.', "").takeIf { it.isNotBlank() } ?: return this
    // The extension is compared without case, so "out.XLSX" is kept, while "out.csv" becomes
    // "out.csv.xlsx".
    return if (extension.equals(expected, ignoreCase = true)) this else File(parentFile, "$name.$expected")
}

/**
 * Any extension not listed falls back to a generic binary type.
 */
private fun mimeTypeFor(fileName: String): String = when (fileName.substringAfterLast('.', "").lowercase()) {
    "csv" -> "text/csv"
    "tsv" -> "text/tab-separated-values"
    "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
    else -> "application/octet-stream"
}

private const val MAX_IMPORT_FILE_BYTES = 10 * 1024 * 1024
