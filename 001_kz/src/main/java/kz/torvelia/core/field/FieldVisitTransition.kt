/*
 * Outcome of one state-machine step, where idempotent marks a repeated action that left the state
 * unchanged.
 */
package kz.torvelia.core.field

data class FieldVisitTransition(
    val from: FieldVisitState,
    val action: FieldVisitAction,
    val to: FieldVisitState,
    val idempotent: Boolean = false,
)
