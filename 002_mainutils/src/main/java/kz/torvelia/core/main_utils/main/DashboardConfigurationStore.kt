/*
 * Keeps one text file per dashboard storage key in a folder under the user's home directory, using
 * the encode and decode functions for its contents.
 */
package kz.torvelia.core.main_utils.main

import java.io.File

object DashboardConfigurationStore {
  private val directory = File(System.getProperty("user.home"), ".optio/dashboards")

  fun load(storageKey: String): SavedDashboardConfiguration? {
    val file = file(storageKey)
    if (!file.exists()) return null
    return decodeDashboardConfiguration(file.readText())
  }

  fun save(storageKey: String, configuration: SavedDashboardConfiguration) {
    directory.mkdirs()
    file(storageKey).writeText(encodeDashboardConfiguration(configuration))
  }

  fun clear(storageKey: String) {
    file(storageKey).delete()
  }

  /**
   * Characters other than letters, digits, dot, underscore and hyphen become underscores, so
   * "default:director" maps to default_director.txt.
   */
  private fun file(key: String): File =
      File(directory, key.replace(Regex("[^A-Za-z0-9._-]"), "_") + ".txt")
}
