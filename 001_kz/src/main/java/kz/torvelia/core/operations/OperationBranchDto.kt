/*
 * Serializable record of one organization's branch, with location, time zone, login policy,
 * default warehouse and staff count; only id, organizationId, name and createdAt lack defaults, so
 * decoded payloads may omit the rest.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * By default the login policy is off, both window bounds are null and loginAllowedDays holds all
 * seven values 1 to 7.
 */
@Serializable
data class OperationBranchDto(
    val id: String,
    val organizationId: String,
    val name: String,
    val city: String = "",
    val address: String = "",
    val timeZoneId: String = "Asia/Almaty",
    val timeZoneLabel: String = "(+05:00) Алматы",
    val loginPolicyEnabled: Boolean = false,
    val loginWindowStartMinute: Int? = null,
    val loginWindowEndMinute: Int? = null,
    val loginAllowedDays: List<Int> = listOf(1, 2, 3, 4, 5, 6, 7),
    val defaultWarehouseId: String = "",
    val defaultWarehouseName: String = "",
    val employeeCount: Int = 0,
    val isActive: Boolean = true,
    val createdAt: Long,
)
