/*
 * Keeps the pending warehouse-creation request as text in one file and guards submissions with an
 * OS file lock on a sibling ".lock" file. The path comes from a system property when it is set,
 * otherwise from a fixed file under the user's home.
 */
package kz.torvelia.core.operations

import java.io.File
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.nio.file.StandardOpenOption

/**
 * Desktop warehouse-create retry journal.
 */
object WarehousePendingStore {
    private val file: File get() = System.getProperty("optio.warehousePendingFile")?.let { File(it) }
        ?: File(System.getProperty("user.home"), ".optio/warehouse-pending.json")

    /**
     * Gives null when no file exists, so a missing journal reads as nothing pending.
     */
    fun load(): String? = file.takeIf { it.exists() }?.readText()

    fun save(value: String) {
        replaceOfflineQueueAtomically(file, value)
    }

    fun acquireSubmissionLock(): () -> Unit {
        val target = file.absoluteFile
        check(target.parentFile.isDirectory || target.parentFile.mkdirs())
        val lockPath = File("${target.path}.lock").toPath()
        val channel = FileChannel.open(lockPath, StandardOpenOption.CREATE, StandardOpenOption.WRITE)
        try {
            // A lock already held inside this JVM counts as busy, same as one held by another process.
            val lock: FileLock? = try {
                channel.tryLock()
            } catch (e: OverlappingFileLockException) {
                null
            }
            // The returned closure releases the lock and then closes the channel, so the channel
            // stays open until the caller runs it.
            return (lock ?: throw IllegalStateException("Создание склада выполняется в другом окне"))
                .let { held -> { try { held.release() } finally { channel.close() } } }
        } catch (error: Exception) {
            channel.close()
            throw error
        }
    }
}
