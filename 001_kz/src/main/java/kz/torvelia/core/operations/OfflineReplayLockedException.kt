/*
 * Open IllegalStateException subtype, catchable apart from other illegal-state errors.
 */
package kz.torvelia.core.operations

open class OfflineReplayLockedException(message: String) : IllegalStateException(message)
