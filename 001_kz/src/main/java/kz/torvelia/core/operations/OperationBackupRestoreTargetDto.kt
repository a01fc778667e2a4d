/*
 * Serializable target record; a missing status decodes as READY, and a missing hint as empty.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationBackupRestoreTargetDto(
    val code: String,
    val title: String,
    val status: String = "READY",
    val hint: String = "",
)
