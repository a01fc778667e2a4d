/*
 * Serializable record of one branch's billing account, with its tenge balance and daily rate.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Decoding fills absent currency with KZT and isActive with true; all other fields are required.
 */
@Serializable
data class OperationBranchBillingAccountDto(
    val id: String,
    val organizationId: String,
    val branchId: String,
    val branchName: String,
    val currency: String = "KZT",
    val balanceTenge: Long,
    val dailyRateTenge: Long,
    val timeZoneId: String,
    val isActive: Boolean = true,
    val updatedAt: Long
)
