/*
 * Supplies a remembered suspend callback that delivers PDF bytes on desktop. SAVE and SHARE both
 * go through a Swing save dialog. OPEN and PRINT instead write a temporary file and hand it to the
 * AWT Desktop. The callback returns true when the request was handled or the dialog was cancelled,
 * and false when the desktop can neither open nor print the file.
 */
package kz.torvelia.core.export

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.awt.Desktop
import java.awt.EventQueue
import java.io.File
import java.nio.file.Files
import javax.swing.JFileChooser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.suspendCoroutine

@Composable
fun rememberDocumentPdfHandler(): suspend (DocumentPdfAction, String, ByteArray) -> Boolean {
    // remember keeps one lambda instance across recompositions of the caller.
    return remember<suspend (DocumentPdfAction, String, ByteArray) -> Boolean> {
        { action, fileName, bytes ->
            if (action == DocumentPdfAction.SAVE || action == DocumentPdfAction.SHARE) {
                // Prefills the dialog with fileName so the user can accept it unchanged.
                val chooser = JFileChooser().apply { selectedFile = File(fileName) }
                // The modal dialog runs its own event loop, so it is shown from a later event-thread
                // task, while no coroutine of the window is mid-run.
                val choice = suspendCoroutine { continuation -> EventQueue.invokeLater { continuation.resumeWith(runCatching { chooser.showSaveDialog(null) }) } }
                if (choice == JFileChooser.APPROVE_OPTION) {
                    withContext(Dispatchers.IO) {
                        chooser.selectedFile.writeBytes(bytes)
                        true
                    }
                } else {
                    // Cancelling the dialog is not reported as a failure.
                    true
                }
            } else {
                withContext(Dispatchers.IO) {
                    if (!Desktop.isDesktopSupported()) false else {
                        val desktop = Desktop.getDesktop()
                        val file = Files.createTempFile("optio-document-", ".pdf").toFile()
                        file.writeBytes(bytes)
                        // The file is removed only at JVM exit, because the viewer or printer may
                        // still be reading it.
                        file.deleteOnExit()
                        when {
                            action == DocumentPdfAction.PRINT && desktop.isSupported(Desktop.Action.PRINT) -> {
                                desktop.print(file)
                                true
                            }

                            // PRINT falls back to opening the file when printing is unsupported,
                            // and OPEN always ends up here.
                            desktop.isSupported(Desktop.Action.OPEN) -> {
                                desktop.open(file)
                                true
                            }

                            else -> false
                        }
                    }
                }
            }
        }
    }
}
