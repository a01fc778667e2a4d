/*
 * Serializable organization row of the sign-in answer and the platform console, with the summed
 * balance of its branches.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable
import kz.torvelia.core.operations.OperationBusinessType

@Serializable
data class OrganizationDto(
    val id: String,
    val name: String = "",
    val module: BusinessModule = BusinessModule.DISTRIBUTION,
    val inn: String = "",
    val businessType: OperationBusinessType = OperationBusinessType.TOO,
    val status: OrganizationStatus = OrganizationStatus.ACTIVE,
    val branchCount: Int = 0,
    val employeeCount: Int = 0,
    val branchBillingBalanceTenge: Long = 0,
    val createdAt: Long = 0,
)
