/*
 * Keeps one OfflineSyncState as JSON in a single file: load reads it, save rewrites it whole
 * through replaceOfflineQueueAtomically, and clear deletes it.
 */
package kz.torvelia.core.operations

import java.io.File
import java.nio.file.Files

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

object OfflineSyncStore {
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
    /**
     * The path is fixed on first use of the object, and the system property overrides the
     * home-directory default.
     */
    private val file: File =
        System.getProperty("optio.offlineQueueFile")?.let { File(it) }
            ?: File(System.getProperty("user.home"), ".optio/offline-sync-queue.json")

    /**
     * Null means there is no file or its content cannot be decoded; other read errors still
     * propagate.
     */
    fun load(): OfflineSyncState? {
        if (!file.exists()) return null
        return try {
            json.decodeFromString<OfflineSyncState>(file.readText())
        } catch (_: SerializationException) {
            null
        } catch (_: IllegalArgumentException) {
            null
        }
    }

    fun save(state: OfflineSyncState) {
        replaceOfflineQueueAtomically(file, json.encodeToString(OfflineSyncState.serializer(), state))
    }

    fun clear() {
        Files.deleteIfExists(file.toPath())
    }
}
