package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Один сигнал-индикатор strategic-readiness (Operation Strategy).
 */
@Serializable
data class OperationStrategyReadinessSignalDto(
    val code: String,
    val title: String,
    val status: String,
    val score: Int = 0,
    val evidenceCount: Int = 0,
    val hint: String = "",
    val actions: List<String> = emptyList(),
)
