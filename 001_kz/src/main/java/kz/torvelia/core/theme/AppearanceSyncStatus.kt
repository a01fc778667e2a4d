/*
 * States an appearance sync can report to callers.
 */
package kz.torvelia.core.theme

enum class AppearanceSyncStatus {
    READY,
    SYNCING,
    PENDING,
    CONFLICT,
    ERROR,
}
