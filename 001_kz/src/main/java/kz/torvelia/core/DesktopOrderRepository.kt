/*
 * Stores one account's active and archived orders as a single pretty-printed JSON document. There
 * is no in-memory copy: every operation re-reads the whole file, and every change follows the same
 * steps of read, copy the database with one list replaced, then rewrite the file in full. A file
 * that is missing, blank or unreadable is treated as an empty database (an unreadable one is first
 * set aside beside it), but a failed write is passed on to the caller.
 */
package kz.torvelia.core

import java.io.File
import kotlinx.serialization.json.Json
import kz.torvelia.core.utils.model.LocalOrder

class DesktopOrderRepository(private val accountKey: String) : OrderRepository {
    private val json = Json { prettyPrint = true; ignoreUnknownKeys = true }
    /**
     * The getter recomputes the path on every access, so getDatabaseFile also recreates the base
     * directory if it has gone missing.
     */
    private val file get() = getDatabaseFile(accountKey)

    private fun readDb(): OdoDatabase {
        println("Reading DB from: ${file.absolutePath}")
        // A missing file, blank content and any decode exception all give an empty database. A file
        // that can't be decoded is renamed to <name>.unreadable-<time> first, so the next save
        // writes a new file instead of overwriting the stored orders.
        if (!file.exists()) return OdoDatabase()
        return try {
            val content = file.readText()
            if (content.isBlank()) OdoDatabase()
            else json.decodeFromString(OdoDatabase.serializer(), content)
        } catch (e: Exception) {
            e.printStackTrace()
            file.renameTo(File("${file.path}.unreadable-${System.currentTimeMillis()}"))
            OdoDatabase()
        }
    }

    private fun saveDb(db: OdoDatabase) {
        try {
            val content = json.encodeToString(OdoDatabase.serializer(), db)
            file.writeText(content)
            println("DB saved successfully to: ${file.absolutePath}")
        } catch (e: Exception) {
            e.printStackTrace()
            // The error is logged and then rethrown so the caller learns the order was not
            // persisted, unlike a failed read, which is swallowed.
            throw e
        }
    }

    override fun saveOrder(order: LocalOrder) {
        val db = readDb()
        // Any entry with the same id is removed before appending, so a re-saved order moves to the
        // end: stored [A,B,C] plus saving B gives [A,C,B].
        val newActive = db.activeOrders.filterNot { it.id == order.id } + order
        saveDb(db.copy(activeOrders = newActive))
    }

    override fun deleteOrder(orderId: String) {
        val db = readDb()
        saveDb(db.copy(activeOrders = db.activeOrders.filterNot { it.id == orderId }))
    }

    /** Существующие заказы заменяются входящими с тем же id, новые добавляются в конец. */
    override fun upsertOrders(orders: List<LocalOrder>) {
        // An empty input returns without reading or writing the file.
        if (orders.isEmpty()) return
        val db = readDb()
        val incomingById = orders.associateBy { it.id }
        // Replaced orders keep their positions: stored [A,B] with incoming [B',C] gives [A,B',C].
        val updated = db.activeOrders.map { existing -> incomingById[existing.id] ?: existing }
        val existingIds = db.activeOrders.map { it.id }.toSet()
        val newOnes = orders.filter { it.id !in existingIds }
        saveDb(db.copy(activeOrders = updated + newOnes))
    }

    override fun getAllOrders(): List<LocalOrder> = readDb().activeOrders
    override fun getArchivedOrders(): List<LocalOrder> = readDb().archivedOrders
    /** См. [OrderRepository.deleteOldOrders] — offline-заказы кандидатами не становятся. */
    override fun deleteOldOrders(currentTime: Long, threshold: Long) {
        val db = readDb()
        // An order is archived when its age is at least threshold and it is not pending offline;
        // e.g. currentTime 1000, date 400, threshold 600 archives it.
        val (toArchive, toKeep) = db.activeOrders.partition {
            (currentTime - it.date >= threshold) && !isPendingOfflineOrder(it.id)
        }
        // The file is rewritten only when at least one order moved, and moved orders go after the
        // existing archive.
        if (toArchive.isNotEmpty()) {
            val newArchive = db.archivedOrders + toArchive
            saveDb(OdoDatabase(toKeep, newArchive))
        }
    }
    override fun clearArchive() {
        val db = readDb()
        // Only the archive is emptied; active orders are kept.
        saveDb(db.copy(archivedOrders = emptyList()))
    }
}
