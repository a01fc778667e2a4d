/*
 * The default instance means idle: no operation, empty message, isBlocking false.
 */
package kz.torvelia.core.operations

data class AppOperationState(
    val operation: BlockingOperation? = null,
    val message: String = "",
    val startedAt: Long? = null
) {
    val isBlocking: Boolean
        get() = operation != null
}
