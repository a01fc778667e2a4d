/*
 * Closed set of two scopes: the whole administration, or one branch given by id and name.
 */
package kz.torvelia.core.main_utils.organization

sealed interface BalanceHistoryScope {
    data object Administration : BalanceHistoryScope

    data class Branch(
        val branchId: String,
        val branchName: String,
    ) : BalanceHistoryScope
}
