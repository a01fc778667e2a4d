/*
 * Enumerates the reasons field work can be blocked: missing assignments, missing data and missing
 * permissions.
 */
package kz.torvelia.core.access

enum class FieldWorkBlockerCode {
    NoBranchAssigned,
    NoAssignedOutlets,
    NoRoutePackage,
    NoCatalogAvailable,
    NoStockAvailable,
    NoLocationPermission,
    NoOrderPermission,
    NoVisitPermission,
    NoDeliveryPermission,
}
