/*
 * Keeps the signed-in identity as one snapshot plus separate token, account and organization
 * flows. setSession writes all of them and clear resets them. Because the separate flows update
 * one after another, a collector can briefly see old and new values mixed; snapshot changes in one
 * step.
 */
package kz.torvelia.core.operations

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import kz.torvelia.core.GeoCoordinateCache

/**
 * Holds the active session identity.  Token, account and organization are also published
 * together as one snapshot.
 */
object OptioCoreSessionStore {
    private val _snapshot = MutableStateFlow<OptioCoreSessionSnapshot?>(null)
    val snapshot: StateFlow<OptioCoreSessionSnapshot?> = _snapshot.asStateFlow()

    private val _token = MutableStateFlow<String?>(null)
    val token: StateFlow<String?> = _token.asStateFlow()

    private val _userId = MutableStateFlow<String?>(null)
    val userId: StateFlow<String?> = _userId.asStateFlow()

    private val _organizationId = MutableStateFlow<String?>(null)
    val organizationId: StateFlow<String?> = _organizationId.asStateFlow()

    fun setSession(token: String, userId: String, organizationId: String) {
        // Any blank part throws IllegalArgumentException before anything is stored; the ids are
        // trimmed but the token is kept as given, so " u1 " is stored as "u1".
        require(token.isNotBlank() && userId.isNotBlank() && organizationId.isNotBlank()) {
            "Complete session identity is required"
        }
        // A new snapshot instance replaces the old one here, so expiry exceptions captured for the
        // previous session no longer count as current.
        _snapshot.value = OptioCoreSessionSnapshot(
            token = token,
            userId = userId.trim(),
            organizationId = organizationId.trim(),
        )
        _token.value = token
        _userId.value = userId.trim()
        _organizationId.value = organizationId.trim()
    }

    fun clear() {
        _snapshot.value = null
        _token.value = null
        _userId.value = null
        _organizationId.value = null
        // Ending the session also empties the geo coordinate and operations bootstrap caches.
        GeoCoordinateCache.clear()
        OperationsBootstrapCache.clear()
    }
}
