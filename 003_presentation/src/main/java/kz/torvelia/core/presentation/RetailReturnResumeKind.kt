/*
 * Distinguishes a pending return attempt from an editable return draft when resuming.
 */
package kz.torvelia.core.presentation

enum class RetailReturnResumeKind {
    PENDING_ATTEMPT,
    EDITABLE_DRAFT
}
