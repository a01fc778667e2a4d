/*
 * Checks visit state changes against a fixed table and derives a route-day status from counters,
 * holding no mutable state. Raw state strings pass through normalizeVisitState first. Callers can
 * ask canTransition before calling transition, which returns the resulting FieldVisitTransition or
 * throws. Repeating an action whose result already holds is treated as an idempotent no-op rather
 * than an error. routeDayState does not use the transition table and reads only the counts it is
 * given.
 */
package kz.torvelia.core.field

object FieldRouteDayStateMachine {

    /**
     * Each (from, action) pair appears once, so find yields a single target. Completing appears
     * nowhere here or in isIdempotent, so every action from it is rejected.
     */
    private val allowedTransitions = setOf(
        FieldVisitTransition(FieldVisitState.Planned, FieldVisitAction.Arrive, FieldVisitState.Arrived),
        FieldVisitTransition(FieldVisitState.Planned, FieldVisitAction.Start, FieldVisitState.Active),
        FieldVisitTransition(FieldVisitState.Arrived, FieldVisitAction.Start, FieldVisitState.Active),
        FieldVisitTransition(FieldVisitState.Active, FieldVisitAction.Finish, FieldVisitState.Completed),
        FieldVisitTransition(FieldVisitState.Active, FieldVisitAction.Skip, FieldVisitState.Skipped),
        FieldVisitTransition(FieldVisitState.Arrived, FieldVisitAction.Skip, FieldVisitState.Skipped),
        FieldVisitTransition(FieldVisitState.Planned, FieldVisitAction.Skip, FieldVisitState.Skipped),
        FieldVisitTransition(FieldVisitState.Planned, FieldVisitAction.Cancel, FieldVisitState.Cancelled),
        FieldVisitTransition(FieldVisitState.Arrived, FieldVisitAction.Cancel, FieldVisitState.Cancelled),
        FieldVisitTransition(FieldVisitState.Active, FieldVisitAction.MarkPendingSync, FieldVisitState.PendingSync),
        FieldVisitTransition(FieldVisitState.Completed, FieldVisitAction.MarkPendingSync, FieldVisitState.PendingSync),
        FieldVisitTransition(FieldVisitState.Skipped, FieldVisitAction.MarkPendingSync, FieldVisitState.PendingSync),
        FieldVisitTransition(FieldVisitState.PendingSync, FieldVisitAction.MarkSyncFailed, FieldVisitState.SyncFailed),
        FieldVisitTransition(FieldVisitState.SyncFailed, FieldVisitAction.MarkPendingSync, FieldVisitState.PendingSync),
    )

    /**
     * Matching ignores case and surrounding whitespace, and null, blank or unknown input falls to
     * Planned: " Done " becomes Completed, while "paused" becomes Planned.
     */
    fun normalizeVisitState(raw: String?): FieldVisitState =
        when (raw.orEmpty().trim().lowercase()) {
            "arrived", "arrival" -> FieldVisitState.Arrived
            "active", "in_progress", "started", "start", "onroute", "on_route" -> FieldVisitState.Active
            "completing" -> FieldVisitState.Completing
            "completed", "complete", "done", "finished", "delivered" -> FieldVisitState.Completed
            "skipped", "skip" -> FieldVisitState.Skipped
            "cancelled", "canceled", "cancel" -> FieldVisitState.Cancelled
            "pending_sync", "pending" -> FieldVisitState.PendingSync
            "sync_failed" -> FieldVisitState.SyncFailed
            else -> FieldVisitState.Planned
        }

    /**
     * Returns true exactly when transition would return rather than throw.
     */
    fun canTransition(from: FieldVisitState, action: FieldVisitAction): Boolean =
        allowedTransitions.any { it.from == from && it.action == action } || isIdempotent(from, action)

    fun transition(
        from: FieldVisitState,
        action: FieldVisitAction,
    ): FieldVisitTransition {
        // Checked before the table so a repeat such as Finish on Completed returns to == from with
        // idempotent set instead of throwing.
        if (isIdempotent(from, action)) {
            return FieldVisitTransition(from, action, from, idempotent = true)
        }
        return allowedTransitions.find { it.from == from && it.action == action }
            ?: throw IllegalArgumentException(
                "Visit transition ${from.wireValue} -> $action is not allowed",
            )
    }

    /**
     * Branches are tried top-down, so sync trouble outranks an empty plan, which outranks an
     * active visit, which outranks progress counts.
     */
    fun routeDayState(
        planned: Int,
        completed: Int,
        skipped: Int,
        activeVisitId: String?,
        pendingOperations: Int,
        syncFailures: Int,
    ): FieldRouteDayState = when {
        syncFailures > 0 -> FieldRouteDayState.SyncFailed
        pendingOperations > 0 -> FieldRouteDayState.Syncing
        // Zero or negative planned yields Blocked even if visits were completed.
        planned <= 0 -> FieldRouteDayState.Blocked
        activeVisitId != null -> FieldRouteDayState.Active
        // Uses >=, so overshooting counts still read as Completed. With planned 5, completed 3 and
        // skipped 2 this gives Completed, while completed 3 and skipped 1 gives
        // PartiallyCompleted.
        completed + skipped >= planned -> FieldRouteDayState.Completed
        completed <= 0 && skipped <= 0 -> FieldRouteDayState.NotStarted
        else -> FieldRouteDayState.PartiallyCompleted
    }

    /**
     * Only these four repeats are harmless, so Arrive on Arrived or MarkPendingSync on PendingSync
     * is not idempotent and throws.
     */
    private fun isIdempotent(from: FieldVisitState, action: FieldVisitAction): Boolean =
        (from == FieldVisitState.Active && action == FieldVisitAction.Start) ||
            (from == FieldVisitState.Completed && action == FieldVisitAction.Finish) ||
            (from == FieldVisitState.Skipped && action == FieldVisitAction.Skip) ||
            (from == FieldVisitState.Cancelled && action == FieldVisitAction.Cancel)
}
