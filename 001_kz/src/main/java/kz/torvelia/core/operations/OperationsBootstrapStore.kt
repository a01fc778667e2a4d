/*
 * Saves bootstrap data as JSON in a per-user, per-organization file inside the .optio folder under
 * the home directory. File names come from bootstrapStorageKey, so load, save and the
 * single-organization clear do nothing unless the session matches. The clear() overload with no
 * argument deletes every bootstrap file, whatever the session.
 */
package kz.torvelia.core.operations

import java.io.File
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

object OperationsBootstrapStore {
    /**
     * Unknown keys are skipped, so files that carry extra fields still decode.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    private val directory = File(System.getProperty("user.home"), ".optio")
    private val legacyFile = File(directory, "operations-bootstrap.json")

    fun load(organizationId: String): OperationBootstrapDataDto? {
        val file = organizationBootstrapFile(organizationId) ?: return null
        if (!file.exists()) return null
        return try {
            // Data stored under this organization's key but naming a different organization is
            // treated as absent.
            json.decodeFromString(OperationBootstrapDataDto.serializer(), file.readText())
                .takeIf { it.profile.organization.id == organizationId }
        } catch (e: SerializationException) {
            // Malformed or mismatched JSON returns null instead of throwing.
            null
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    fun save(data: OperationBootstrapDataDto) {
        val file = organizationBootstrapFile(data.profile.organization.id) ?: return
        file.parentFile?.mkdirs()
        file.writeText(json.encodeToString(OperationBootstrapDataDto.serializer(), data))
    }

    fun clear() {
        legacyFile.takeIf { it.exists() }?.delete()
        directory.listFiles()
            ?.filter { it.name.startsWith("operations-bootstrap-") && it.extension == "json" }
            ?.forEach { it.delete() }
    }

    fun clear(organizationId: String) {
        organizationBootstrapFile(organizationId)?.takeIf { it.exists() }?.delete()
    }

    private fun organizationBootstrapFile(organizationId: String): File? =
        bootstrapStorageKey(organizationId)?.let { File(directory, "operations-bootstrap-$it.json") }
}
