/*
 * Route-day status values, each with the lowercase string it carries on the wire, chosen by
 * FieldRouteDayStateMachine.routeDayState from aggregate counts.
 */
package kz.torvelia.core.field

enum class FieldRouteDayState(val wireValue: String) {
    NotStarted("not_started"),
    Active("active"),
    PartiallyCompleted("partially_completed"),
    Completed("completed"),
    Blocked("blocked"),
    Syncing("syncing"),
    SyncFailed("sync_failed"),
}
