/*
 * Pairs an organization id with a scope. The branch id, display name and administration flag all
 * come from the scope alone, and the branch id is null for administration.
 */
package kz.torvelia.core.main_utils.organization

internal data class BalanceHistoryTarget(
    val organizationId: String,
    val scope: BalanceHistoryScope,
) {
    val branchId: String?
        get() = (scope as? BalanceHistoryScope.Branch)?.branchId

    val branchName: String
        get() = when (scope) {
            // Administration carries no branch name, so the all-branches organization text is
            // used.
            BalanceHistoryScope.Administration -> organizationText(OrganizationText.AllBranches)
            is BalanceHistoryScope.Branch -> scope.branchName
        }

    val administrationMode: Boolean
        get() = scope == BalanceHistoryScope.Administration
}
