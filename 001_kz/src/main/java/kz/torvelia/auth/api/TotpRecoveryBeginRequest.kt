/*
 * Serializable start of a user's two-factor recovery by a platform developer.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class TotpRecoveryBeginRequest(
    val developerCode: String,
    val verifiedIdentity: String,
    val securityExemptionSummary: String,
    val offlineIdentityConfirmed: Boolean,
)
