/*
 * Binds one row to its details callback as a reusable click handler.
 */
package kz.torvelia.core.main_utils.admin

internal class UserDetailsClick(
    private val onDetails: (AdminUserRow) -> Unit,
    private val row: AdminUserRow,
) : () -> Unit {
    override fun invoke() {
        onDetails(row)
    }
}
