/*
 * Serializable step record; missing commandHint or verification fields decode to empty strings.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationBackupRestoreStepDto(
    val order: Int,
    val title: String,
    val commandHint: String = "",
    val verification: String = "",
)
