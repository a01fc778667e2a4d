/*
 * Persists the pending production text in one file, found through a system property or a
 * home-directory default. It also guards submissions with an exclusive lock on a sibling lock
 * file. load and save never take that lock themselves.
 */
package kz.torvelia.core.operations

import java.io.File
import java.nio.channels.FileChannel
import java.nio.channels.OverlappingFileLockException
import java.nio.file.StandardOpenOption

object ProductionPendingStore {
    /**
     * Resolved on every access, so a changed property applies on the next call.
     */
    private val file: File
        get() {
            val configured = System.getProperty("optio.productionPendingFile")
            return if (configured != null) File(configured) else File(System.getProperty("user.home"), ".optio/production-pending.json")
        }

    /**
     * Null when the file does not exist yet.
     */
    fun load(): String? = file.takeIf { it.exists() }?.readText()
    fun save(value: String) {
        replaceOfflineQueueAtomically(file, value)
    }

    // Returns a callback that releases the lock and closes its channel.
    fun acquireSubmissionLock(): () -> Unit {
        val target = file.absoluteFile
        if (!target.parentFile.isDirectory && !target.parentFile.mkdirs()) error("Не удалось открыть журнал выпусков")
        val lockFile = File("${target.path}.lock")
        val channel = FileChannel.open(lockFile.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE)
        try {
            // tryLock gives null when another process holds the lock, and the overlap exception
            // means this JVM already holds it. Both cases end in the same error.
            val lock = try {
                channel.tryLock()
            } catch (_: OverlappingFileLockException) {
                null
            }
            if (lock == null) error("Выпуск обрабатывается в другом окне Optio. Повторите после завершения.")
            return {
                try {
                    lock.release()
                } finally {
                    channel.close()
                }
            }
        } catch (error: Exception) { channel.close(); throw error }
    }
}
