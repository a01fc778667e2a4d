/*
 * Fixed set of blocking-operation kinds, from login and bootstrap through branch switch to logout
 * and critical submits.
 */
package kz.torvelia.core.operations

enum class BlockingOperation {
    LOGIN,
    INITIAL_BOOTSTRAP,
    BRANCH_SWITCH,
    SESSION_RESTORE,
    LOGOUT,
    CRITICAL_SUBMIT,
}
