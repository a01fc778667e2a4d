/*
 * Broadcasts expiry failures only when they belong to the session that is current when they are
 * created.
 */
package kz.torvelia.core.operations

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Emits session expiry events for the current session. */
object OptioSessionExpiryEvents {
    /**
     * The one extra buffer slot lets tryEmit reach a slow collector without suspending; if that
     * slot is still full, the event is dropped.
     */
    private val _events = MutableSharedFlow<OptioSessionExpiredException>(extraBufferCapacity = 1)
    val events: SharedFlow<OptioSessionExpiredException> = _events.asSharedFlow()

    internal fun forRequestSession(session: OptioCoreSessionSnapshot?): OptioSessionExpiredException =
        OptioSessionExpiredException(session = session).also { failure ->
            if (failure.appliesToCurrentSession()) _events.tryEmit(failure)
        }
}
