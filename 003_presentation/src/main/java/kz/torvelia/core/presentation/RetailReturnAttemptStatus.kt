/*
 * Enumerates the states a retail return attempt can be recorded in.
 */
package kz.torvelia.core.presentation

enum class RetailReturnAttemptStatus {
    NONE,
    OTHER_RECEIPT,
    ACCEPTED,
    UNRESOLVED,
}
