/*
 * Stores the delivery journal as a JSON file, at the optio.deliveryPendingFile path or under the
 * user's home directory. Saves go through replaceOfflineQueueAtomically, and a sibling .lock file
 * locked through FileChannel keeps other processes out.
 */
package kz.torvelia.core.operations

import java.io.File
import java.nio.channels.FileChannel
import java.nio.channels.OverlappingFileLockException
import java.nio.file.StandardOpenOption

object DeliveryWriteStore {
    /**
     * A getter, so the property is read again on every access.
     */
    private val file: File
        get() = System.getProperty("optio.deliveryPendingFile")?.let(::File)
            ?: File(System.getProperty("user.home"), ".optio/delivery-pending.json")

    /** Возвращает сохранённый JSON журнала или null, если файла нет. */
    fun load(): String? = file.takeIf { it.exists() }?.readText()

    /** Атомарно записывает журнал. */
    fun save(value: String) {
        replaceOfflineQueueAtomically(file, value)
    }

    /**
     * Берёт файловую блокировку журнала и возвращает функцию её освобождения. Блокировку через
     * `FileChannel` видят и другие процессы Optio.
     */
    fun acquireLock(): () -> Unit {
        val target = file.absoluteFile
        // Creates the parent directory so the lock file can be opened.
        check(target.parentFile.isDirectory || target.parentFile.mkdirs()) { "Не удалось открыть журнал доставки" }
        val channel = FileChannel.open(File(target.path + ".lock").toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE)
        try {
            val lock = try {
                channel.tryLock()
            } catch (e: OverlappingFileLockException) {
                // A lock already held inside this JVM counts as one held elsewhere.
                null
            }
            checkNotNull(lock) { "Запрос доставки обрабатывается в другом окне Optio. Повторите после завершения." }
            return {
                try {
                    lock.release()
                } finally {
                    channel.close()
                }
            }
        } catch (e: Exception) {
            // Closes the channel when locking fails; on success the returned function closes it.
            channel.close()
            throw e
        }
    }
}
