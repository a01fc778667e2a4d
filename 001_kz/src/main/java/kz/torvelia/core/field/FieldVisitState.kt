/*
 * Visit lifecycle states, each with its wire string, plus a terminal flag.
 */
package kz.torvelia.core.field

enum class FieldVisitState(val wireValue: String) {
    Planned("planned"),
    Arrived("arrived"),
    Active("active"),
    Completing("completing"),
    Completed("completed"),
    Skipped("skipped"),
    Cancelled("cancelled"),
    PendingSync("pending_sync"),
    SyncFailed("sync_failed");

    /**
     * Only Completed, Skipped and Cancelled count as terminal, yet the table still lets Completed
     * and Skipped move to PendingSync.
     */
    val isTerminal: Boolean
        get() = this in setOf(Completed, Skipped, Cancelled)
}
