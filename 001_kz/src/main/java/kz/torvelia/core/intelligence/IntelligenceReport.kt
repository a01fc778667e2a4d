/*
 * Bundles the insights for one query with its as-of string, an optional branch and the list of
 * available queries. The business-assistant panel also reads the scope (one branch or the
 * consolidated business), the period and the order totals; the branch name is its filial name.
 */
package kz.torvelia.core.intelligence

import kotlinx.serialization.Serializable

@Serializable
data class IntelligenceReport(
    val query: IntelligenceQuery,
    val asOf: String,
    val branchId: String?,
    val branchName: String?,
    val availableQueries: List<IntelligenceQuery>,
    val insights: List<IntelligenceInsight>,
    val organizationScope: InsightOrganizationScope = InsightOrganizationScope.BRANCH,
    val periodFrom: String = asOf,
    val periodTo: String = asOf,
    val totals: IntelligenceTotals = IntelligenceTotals(),
) {
    val filialName: String? get() = branchName
}
