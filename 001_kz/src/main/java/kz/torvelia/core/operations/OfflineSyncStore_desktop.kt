/*
 * Supplies the store's write step, so the queue file is only ever replaced whole.
 */
package kz.torvelia.core.operations

import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.nio.file.StandardCopyOption

// Writes to a synced temporary file next to the target, then moves it over the target in one step.
fun replaceOfflineQueueAtomically(file: File, content: String) {
    val target = file.toPath().toAbsolutePath()
    Files.createDirectories(target.parent)
    val temporary = Files.createTempFile(target.parent, ".offline-sync-", ".tmp")
    try {
        FileOutputStream(temporary.toFile()).use { output ->
            output.write(content.toByteArray(Charsets.UTF_8))
            // The bytes are flushed to disk before the move, so a crash cannot rename unwritten
            // data into place.
            output.fd.sync()
        }
        Files.move(temporary, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
    } finally {
        // Does nothing after a successful move; if a step fails, it removes the leftover temporary
        // file.
        Files.deleteIfExists(temporary)
    }
}
