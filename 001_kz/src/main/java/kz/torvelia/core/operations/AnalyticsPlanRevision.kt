/*
 * Serializable wrapper that carries only a plan revision number.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsPlanRevision(
    val revision: Long,
)
