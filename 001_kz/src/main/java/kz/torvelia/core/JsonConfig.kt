/*
 * The JSON format shared by the HTTP client and the operations API: unknown keys from the server
 * are skipped, defaults are written, so request bodies always carry every field, and a value the
 * server sends as a string where a number is declared is still read.
 */
package kz.torvelia.core

import kotlinx.serialization.json.Json

fun createJsonConfig(): Json = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
    isLenient = true
}
