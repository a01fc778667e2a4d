/*
 * Serializable scope of an intelligence report: one branch, or the whole business consolidated.
 */
package kz.torvelia.core.intelligence

import kotlinx.serialization.Serializable

@Serializable
enum class InsightOrganizationScope {
    BRANCH,
    CONSOLIDATED,
}
