/*
 * Saves each table view as a text file under the user's home directory, one file per key.
 */
package kz.torvelia.core.main_utils.table

import java.io.File

object PersonalTableViewStore {
    private val directory = File(System.getProperty("user.home"), ".optio/table-views")

    /**
     * Characters other than letters, digits, dot, underscore and dash become underscores, so "a/b"
     * maps to a_b.txt.
     */
    private fun file(key: String): File =
        File(directory, key.replace(Regex("[^A-Za-z0-9._-]"), "_") + ".txt")

    fun load(key: String): SavedPersonalTableView? =
        file(key).takeIf { it.exists() }?.readText()?.let(::decodePersonalTableView)

    fun save(key: String, view: SavedPersonalTableView) {
        directory.mkdirs()
        file(key).writeText(encodePersonalTableView(view))
    }

    fun clear(key: String) { file(key).delete() }
}
