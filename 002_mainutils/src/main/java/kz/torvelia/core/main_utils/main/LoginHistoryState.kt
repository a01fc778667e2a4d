/*
 * Immutable screen state for login history: balance, daily charge, charge entries, display flags,
 * loading and error message.
 */
package kz.torvelia.core.main_utils.main

internal data class LoginHistoryState(
    val firstLoginDate: String,
    val balanceTenge: Long,
    val dailyChargeTenge: Long,
    val entries: List<LoginHistoryEntry>,
    val retail: Boolean = false,
    val balanceVisible: Boolean = true,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
) {
    /**
     * Summed from entries when the object is built, so copy() recomputes it; it is 0 for an empty
     * list.
     */
    val totalChargedTenge: Long = entries.sumOf { it.chargeTenge }
}
