/*
 * Lists ten role kinds; OptioPermissions defines sets named after five of them.
 */
package kz.torvelia.core.access

enum class OptioRoleKind {
    Owner,
    Admin,
    Operator,
    SalesRepresentative,
    Forwarder,
    Warehouse,
    Cashier,
    Accountant,
    Supervisor,
    Employee,
}
