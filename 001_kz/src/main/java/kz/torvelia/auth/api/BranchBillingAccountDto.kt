/*
 * Serializable billing account of one branch: balance, daily rate and time zone of its billing
 * day.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class BranchBillingAccountDto(
    val branchId: String,
    val branchName: String = "",
    val balanceTenge: Long = 0,
    val availableBalanceTenge: Long = 0,
    val dailyRateTenge: Long = 0,
    val timeZoneId: String = "",
)
