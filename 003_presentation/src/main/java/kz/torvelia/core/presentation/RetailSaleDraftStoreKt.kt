/*
 * Loads a draft under its current context key, carrying it over from older keys when needed. It
 * also converts drafts to and from JSON and derives their hashed storage names. The loader takes
 * load, save and clear as parameters that default to the file store, so the migration can run
 * against other storage.
 */
@file:JvmName("RetailSaleDraftStoreKt")

package kz.torvelia.core.presentation

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

fun loadRetailSaleDraftWithLegacyMigration(
    canonicalContextKey: String,
    legacyContextKeys: List<String>,
    loadSnapshot: (String) -> RetailSaleDraftSnapshot? = RetailSaleDraftStore::load,
    saveSnapshot: (RetailSaleDraftSnapshot) -> Unit = RetailSaleDraftStore::save,
    clearSnapshot: (String) -> Unit = RetailSaleDraftStore::clear,
): RetailSaleDraftLoadResult {
    // A failure on the canonical key is returned at once and no legacy key is tried. A snapshot
    // found here is returned without migration.
    runCatching { loadSnapshot(canonicalContextKey) }.onFailure { error ->
        return RetailSaleDraftLoadResult(snapshot = null, migratedFromContextKey = null, error = error)
    }.getOrNull()?.let { snapshot ->
        return RetailSaleDraftLoadResult(snapshot, migratedFromContextKey = null, error = null)
    }

    // Keys are trimmed, and blank keys, the canonical key and repeats are dropped, so [" a ", "a",
    // ""] tries only "a". The first key that yields a snapshot wins.
    legacyContextKeys.asSequence()
        .map(String::trim)
        .filter { contextKey -> contextKey.isNotBlank() && contextKey != canonicalContextKey }
        .distinct()
        .forEach { legacyContextKey ->
            val legacy = runCatching { loadSnapshot(legacyContextKey) }.onFailure { error ->
                return RetailSaleDraftLoadResult(snapshot = null, migratedFromContextKey = null, error = error)
            }.getOrNull() ?: return@forEach
            val migrated = legacy.copy(contextKey = canonicalContextKey)
            // Clear runs only if save succeeded, so a failed save leaves the legacy draft in
            // place. Either error is reported, and the migrated snapshot is still returned.
            val migrationError = runCatching { saveSnapshot(migrated) }
                .exceptionOrNull() ?: runCatching { clearSnapshot(legacyContextKey) }.exceptionOrNull()
            return RetailSaleDraftLoadResult(
                snapshot = migrated,
                migratedFromContextKey = legacyContextKey,
                error = migrationError,
            )
        }

    return RetailSaleDraftLoadResult(snapshot = null, migratedFromContextKey = null, error = null)
}

// 64-bit FNV-1a hash of the context key, used as the draft file name.
fun retailSaleDraftStorageId(contextKey: String): String {
    var hash = 0xcbf29ce484222325u
    contextKey.forEach { character ->
        hash = (hash xor character.code.toULong()) * 0x100000001b3u
    }
    // Padding keeps the name a fixed width, so a hash of 0xabc becomes v1-0000000000000abc.
    return "v1-${hash.toString(16).padStart(16, '0')}"
}

fun encodeRetailSaleDraftSnapshot(snapshot: RetailSaleDraftSnapshot): String =
    retailSaleDraftJson.encodeToString(RetailSaleDraftSnapshot.serializer(), snapshot)

fun decodeRetailSaleDraftSnapshot(contextKey: String, encoded: String): RetailSaleDraftSnapshot? {
    val decoded = try {
        retailSaleDraftJson.decodeFromString(RetailSaleDraftSnapshot.serializer(), encoded)
    } catch (_: SerializationException) {
        return null
    } catch (_: IllegalArgumentException) {
        return null
    }
    // A stored draft whose key differs from the requested one, such as one from another key
    // hashing to the same name, is treated as absent.
    return decoded.takeIf { snapshot -> snapshot.contextKey == contextKey }
}

/**
 * Unknown fields in stored drafts are ignored on decode, and fields holding default values are
 * still written on encode.
 */
private val retailSaleDraftJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}
