/*
 * Actions applied to a visit, made legal or illegal per state by FieldRouteDayStateMachine.
 */
package kz.torvelia.core.field

enum class FieldVisitAction {
    Start,
    Arrive,
    Finish,
    Skip,
    Cancel,
    MarkPendingSync,
    MarkSyncFailed,
}
