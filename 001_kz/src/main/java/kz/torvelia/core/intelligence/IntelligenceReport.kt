/*
 * Bundles the insights for one query with its as-of string, an optional branch and the list of
 * available queries.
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
)
