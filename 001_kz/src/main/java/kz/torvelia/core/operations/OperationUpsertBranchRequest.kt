/*
 * Holds a branch's name, location, time zone, login-policy settings, default warehouse and active
 * flag as one kotlinx-serializable value.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every field except name has a default, so input giving only name decodes. The login window
 * minutes default to null, and allowed days default to all seven values 1 through 7.
 */
@Serializable
data class OperationUpsertBranchRequest(
    val id: String? = null,
    val name: String,
    val city: String = "",
    val address: String = "",
    val timeZoneId: String = "Asia/Almaty",
    val loginPolicyEnabled: Boolean = false,
    val loginWindowStartMinute: Int? = null,
    val loginWindowEndMinute: Int? = null,
    val loginAllowedDays: List<Int> = listOf(1, 2, 3, 4, 5, 6, 7),
    val defaultWarehouseId: String = "",
    val isActive: Boolean = true
)
