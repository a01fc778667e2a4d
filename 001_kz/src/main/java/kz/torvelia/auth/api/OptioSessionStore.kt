/*
 * Holds the signed-in access context as a StateFlow; the start sets it after sign-in (with the
 * same token OptioCoreSessionStore gets) and clears it on sign-out or expiry.
 */
package kz.torvelia.auth.api

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object OptioSessionStore {
    private val _context = MutableStateFlow<OptioAccessContext?>(null)
    val context: StateFlow<OptioAccessContext?> = _context.asStateFlow()

    fun set(context: OptioAccessContext) {
        _context.value = context
    }

    fun clear() {
        _context.value = null
    }
}
