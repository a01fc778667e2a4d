/*
 * Holds one employee's profile, permissions and branch links; latitude and longitude are nullable,
 * so an unknown location is null rather than zero.
 */
package kz.torvelia.core.presentation

internal data class RetailEmployee(
    val id: String,
    val kind: String,
    val fullName: String,
    val phone: String,
    val role: String,
    val position: String,
    val permissions: List<String>,
    val isActive: Boolean,
    val branchId: String,
    val branchIds: List<String>,
    val branchName: String,
    val email: String,
    val address: String,
    val mapUrl: String,
    val latitude: Double?,
    val longitude: Double?,
    val passwordResetAllowed: Boolean
)
