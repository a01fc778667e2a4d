/*
 * Serializable record of a check's code, title and status, where hint may be omitted.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationBackupRestoreCheckDto(
    val code: String,
    val title: String,
    val status: String,
    val hint: String = "",
)
