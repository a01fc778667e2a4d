/*
 * Unchecked exception that carries only a message and is visible only inside this file.
 */
package kz.torvelia.core.realtime

internal class RealtimeSocketClosedException(message: String) : RuntimeException(message)
