/*
 * Enumerates the actions available when resuming an earlier retail return.
 */
package kz.torvelia.core.presentation

enum class RetailReturnResumeAction {
    OPEN,
    CLEAR_EDITABLE_DRAFT,
    KEEP_LOCKED
}
