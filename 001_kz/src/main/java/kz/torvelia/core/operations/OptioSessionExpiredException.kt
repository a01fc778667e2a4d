/*
 * A session-expiry failure whose default message is the localized SESSION_EXPIRED text.
 */
package kz.torvelia.core.operations

import kz.torvelia.core.i18n.localizeBackendError

/**
 * Session expiry bound to the session of the request that failed; it applies only while that
 * session is still the current one.
 */
class OptioSessionExpiredException(
    message: String = localizeBackendError("SESSION_EXPIRED"),
    private val session: OptioCoreSessionSnapshot? = null,
) : IllegalStateException(message) {
    /**
     * False when no session was captured; otherwise true only while the store holds that same
     * snapshot instance.
     */
    fun appliesToCurrentSession(): Boolean =
        session != null && OptioCoreSessionStore.snapshot.value == session
}
