/*
 * Serializable set of categories that an insight can belong to.
 */
package kz.torvelia.core.intelligence

import kotlinx.serialization.Serializable

@Serializable
enum class InsightKind {
    OBSERVATION,
    ATTENTION,
    RECOMMENDATION,
    FORECAST,
    INSUFFICIENT_HISTORY,
}
