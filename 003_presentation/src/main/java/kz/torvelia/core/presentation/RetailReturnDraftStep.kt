/*
 * Serializable stages of a return draft, SELECT then REVIEW, so snapshots can store the step.
 */
package kz.torvelia.core.presentation

import kotlinx.serialization.Serializable

@Serializable
enum class RetailReturnDraftStep {
    SELECT,
    REVIEW
}
