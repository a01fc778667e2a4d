/*
 * Serializable new two-factor secret handed out during recovery, with backup codes and the token
 * that confirms it.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class TotpRecoverySetupDto(
    val manualEntryKey: String = "",
    val otpAuthUrl: String = "",
    val backupCodes: List<String> = emptyList(),
    val recoveryToken: String = "",
)
