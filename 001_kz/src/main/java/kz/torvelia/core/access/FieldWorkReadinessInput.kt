/*
 * Carries the readiness facts; omitted counts default to zero and location permission defaults to
 * true.
 */
package kz.torvelia.core.access

data class FieldWorkReadinessInput(
    val branchAssigned: Boolean,
    val assignedOutletCount: Int = 0,
    val routePackageCount: Int = 0,
    val deliveryAssignmentCount: Int = 0,
    val catalogItemCount: Int = 0,
    val stockItemCount: Int = 0,
    val locationPermissionReady: Boolean = true,
)
