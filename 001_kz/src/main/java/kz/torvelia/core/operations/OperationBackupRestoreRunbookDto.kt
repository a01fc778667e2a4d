/*
 * Carries a backup-and-restore runbook as serializable data: its readiness status, whether a
 * backup must precede a reset or import, the targets, steps, checks and next actions, and when it
 * was generated.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class OperationBackupRestoreRunbookDto(
    @EncodeDefault
    val status: String = "READY",
    @EncodeDefault
    val backupRequiredBeforeReset: Boolean = true,
    @EncodeDefault
    val backupRequiredBeforeImport: Boolean = true,
    val backupTargets: List<OperationBackupRestoreTargetDto> = emptyList(),
    val restoreSteps: List<OperationBackupRestoreStepDto> = emptyList(),
    val safetyChecks: List<OperationBackupRestoreCheckDto> = emptyList(),
    val nextActions: List<String> = emptyList(),
    val generatedAt: Long,
)
