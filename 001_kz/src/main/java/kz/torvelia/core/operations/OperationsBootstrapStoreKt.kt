/*
 * Builds, from the current session, the storage key that names each organization's bootstrap file.
 */
@file:JvmName("OperationsBootstrapStoreKt")

package kz.torvelia.core.operations

fun bootstrapStorageKey(organizationId: String): String? {
    val session = OptioCoreSessionStore.snapshot.value ?: return null
    if (session.organizationId != organizationId || session.userId.isBlank()) return null
    // Both IDs are hex-encoded from their UTF-8 bytes, so "A" becomes "41" and file names hold
    // only hex digits.
    return "v2-${bootstrapHex(session.userId)}-${bootstrapHex(organizationId)}"
}

private fun bootstrapHex(value: String): String =
    value.encodeToByteArray().joinToString(separator = "") { byte ->
        (byte.toInt() and 0xff).toString(16).padStart(2, '0')
    }
