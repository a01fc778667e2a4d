/*
 * Keeps one JSON snapshot file per scope under the user's home directory. Load decodes the file
 * and applies the usability checks, save overwrites it, and clear deletes it. All three do nothing
 * for an invalid scope.
 */
package kz.torvelia.core.operations

import java.io.File

object OfflineRouteDaySnapshotStore {
    private val directory = File(System.getProperty("user.home"), ".optio/route-day-snapshots")

    fun load(scope: OfflineRouteDaySnapshotScope): OfflineRouteDaySnapshot? {
        if (!scope.isValid()) return null
        val file = snapshotFile(scope)
        if (!file.exists()) return null
        // Unreadable or stale files yield null but stay on disk.
        return decodeOfflineRouteDaySnapshotOrNull(file.readText())
            .usableFor(scope)
    }

    fun save(snapshot: OfflineRouteDaySnapshot) {
        val scope = snapshot.scope
        if (!scope.isValid()) return
        // Creates the directory on the first save.
        directory.mkdirs()
        snapshotFile(scope).writeText(
            offlineRouteDaySnapshotJson.encodeToString(
                OfflineRouteDaySnapshot.serializer(),
                snapshot,
            ),
        )
    }

    fun clear(scope: OfflineRouteDaySnapshotScope) {
        if (!scope.isValid()) return
        val file = snapshotFile(scope)
        if (file.exists()) file.delete()
    }

    private fun snapshotFile(scope: OfflineRouteDaySnapshotScope): File =
        directory.resolve("${scope.storageKey}.json")
}
