/*
 * Fifteen role constants with no data or behaviour; being private, only this file can use them.
 */
package kz.torvelia.core.main_utils

internal enum class ProfileRoleCopy {
    User,
    Owner,
    PlatformOwner,
    OrganizationOwner,
    Operator,
    Employee,
    Manager,
    Administrator,
    Cashier,
    Storekeeper,
    Accountant,
    SalesRepresentative,
    Forwarder,
    Driver,
    Support,
}
