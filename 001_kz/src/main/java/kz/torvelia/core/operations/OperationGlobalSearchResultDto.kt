/*
 * Carries one global search hit: entity type and id, display text, and a score.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Subtitle, reference and score may be absent from decoded input, so their defaults apply.
 */
@Serializable
data class OperationGlobalSearchResultDto(
    val entityType: String,
    val entityId: String,
    val title: String,
    val subtitle: String = "",
    val reference: String = "",
    val score: Int = 0,
)
