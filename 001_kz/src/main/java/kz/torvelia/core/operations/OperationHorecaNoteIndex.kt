/*
 * Serializable record holding an enabled flag, lists of issues and documents, and a correction
 * flag; fields missing from the input decode as empty lists or false.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationHorecaNoteIndex(
    val enabled: Boolean,
    val issues: List<OperationHorecaNoteIssue> = emptyList(),
    val documents: List<OperationHorecaNoteInfo> = emptyList(),
    val canCorrect: Boolean = false
)
