/*
 * File-private stages of the return flow, declared in order: select, review, result.
 */
package kz.torvelia.core.presentation

internal enum class RetailReturnStep {
    SELECT,
    REVIEW,
    RESULT,
}
