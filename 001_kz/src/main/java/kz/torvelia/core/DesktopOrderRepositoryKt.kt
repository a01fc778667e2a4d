/*
 * Builds the path of an account's JSON order file under an application folder, and creates that
 * folder when it is missing.
 */
package kz.torvelia.core

import java.io.File

internal fun getDatabaseFile(accountKey: String): File {
    val os = System.getProperty("os.name").lowercase()
    val appName = "GarnoLio"

    // Хук для тестов/изолированных прогонов: можно переопределить базовую директорию через system property
    val baseDir = (System.getProperty("optio.orderTestDirectory")?.let { File(it) }) ?: when {
        // Windows uses APPDATA, or AppData/Roaming under the home directory when APPDATA is unset;
        // every other OS gets Library/Application Support.
        os.contains("win") -> {
            val appData = System.getenv("APPDATA")
            if (appData != null) File(appData, appName)
            else File(System.getProperty("user.home"), "AppData/Roaming/$appName")
        }

        else -> {
            File(System.getProperty("user.home"), "Library/Application Support/$appName")
        }
    }
    if (!baseDir.exists()) baseDir.mkdirs()
    // Для каждого аккаунта — свой файл базы.
    return File(baseDir, "orders_${accountKey}.json")
}
