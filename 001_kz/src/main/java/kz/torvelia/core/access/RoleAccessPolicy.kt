/*
 * Derives a coarse role kind from a user profile's free-text role fields and its permission list,
 * then answers access questions from that kind. optioRoleKind matches Russian and English
 * fragments and permission shapes in a fixed priority order. Nearly every can-check calls it
 * first, returns early for field, owner or admin kinds, and otherwise defers to
 * hasOptioPermission. hasOptioPermission combines the explicit permission list with a per-kind
 * default set, and permissionsAuthoritative decides whether those defaults may grant on their own.
 * No state is shared, and each call recomputes the kind from the profile.
 */
package kz.torvelia.core.access

import kz.torvelia.core.utils.model.data.Role
import kz.torvelia.core.utils.model.data.UserProfile

/**
 * Matches substrings case-insensitively, and the first matching branch wins, so "Admin Operator"
 * gives Role.Админ. Any label that matches nothing, including an empty one, gives Сотрудник.
 */
fun String.toOptioUiRole(): Role {
    return when {
        contains("админ", ignoreCase = true) || contains("admin", ignoreCase = true) -> Role.Админ
        contains("оператор", ignoreCase = true) || contains("operator", ignoreCase = true) -> Role.Оператор
        contains("владел", ignoreCase = true) ||
            contains("owner", ignoreCase = true) ||
            contains("директор", ignoreCase = true) ||
            contains("director", ignoreCase = true) ||
            contains("руковод", ignoreCase = true) ||
            contains("manager", ignoreCase = true) ->
            Role.Руководитель
        else -> Role.Сотрудник
    }
}

fun UserProfile.optioRoleKind(): OptioRoleKind {
    // Null parts are dropped, so a profile with none of them gives empty text and ends at Employee
    // unless a permission shape matches.
    val roleParts = listOfNotNull(accessRole, subRole, role?.name)
    val text = roleParts.joinToString(" ").lowercase()
    // Tokens are used only for an exact "тп"/"tp" match, so a word that merely contains "tp", such
    // as "setup", does not count.
    val tokens = roleParts.flatMap { roleTokens(it) }
    // Spaces and punctuation are removed so that "Sales-Rep" and "sales_rep" both become
    // "salesrep".
    val key = text.filter { it.isLetterOrDigit() }
    val explicit = permissions.toSet()
    // The shape needs all three grants and neither excluded view. For example, permissions
    // [orders.create, visits.create, routes.view] give SalesRepresentative even when the role text
    // says "Оператор", because this branch is tested first.
    val hasSalesRepPermissionShape = "orders.create" in explicit &&
        "visits.create" in explicit &&
        "routes.view" in explicit &&
        "inventory.view" !in explicit &&
        "employees.view" !in explicit
    val hasForwarderPermissionShape = "delivery.update" in explicit &&
        "routes.view" in explicit &&
        "inventory.manage" !in explicit &&
        "employees.view" !in explicit
    // The first true branch decides the kind. Field roles are tested before operator, admin and
    // owner, so text such as "admin delivery" becomes Forwarder. The "торгов" stem catches any
    // word that contains it.
    return when {
        tokens.any { it == "тп" || it == "tp" } ||
            key.contains("salesrep") ||
            key.contains("salesrepresentative") ||
            key.contains("traderepresentative") ||
            key.contains("fieldrep") ||
            key.contains("fieldrepresentative") ||
            key.contains("fieldagent") ||
            "sales representative" in text ||
            "sales rep" in text ||
            "trade representative" in text ||
            "field representative" in text ||
            "field rep" in text ||
            "торговый представитель" in text ||
            "торгпред" in text ||
            "торг представитель" in text ||
            "полевой агент" in text ||
            "торгов" in text ||
            hasSalesRepPermissionShape -> OptioRoleKind.SalesRepresentative
        // A plain "delivery" anywhere in the text also wins over the Owner branch, so "delivery
        // manager" becomes Forwarder.
        key.contains("forwarder") ||
            key.contains("deliveryagent") ||
            key.contains("courier") ||
            "экспед" in text ||
            "delivery" in text ||
            hasForwarderPermissionShape -> OptioRoleKind.Forwarder
        "оператор" in text || role == Role.Оператор -> OptioRoleKind.Operator
        "админ" in text || role == Role.Админ -> OptioRoleKind.Admin
        "владел" in text || "директор" in text || "руковод" in text || role == Role.Руководитель -> OptioRoleKind.Owner
        "кладов" in text || "склад" in text || "товаровед" in text -> OptioRoleKind.Warehouse
        "кассир" in text || "продав" in text -> OptioRoleKind.Cashier
        "бухгалтер" in text || "accountant" in text -> OptioRoleKind.Accountant
        "супервайзер" in text || "supervisor" in text -> OptioRoleKind.Supervisor
        else -> OptioRoleKind.Employee
    }
}

/**
 * Lowercases the input and splits it on every non-letter, non-digit character. Runs of separators
 * add no empty tokens: "ТП / Almaty" gives ["тп", "almaty"].
 */
private fun roleTokens(value: String): List<String> {
    val out = mutableListOf<String>()
    val token = StringBuilder()
    value.lowercase().forEach { ch ->
        if (ch.isLetterOrDigit()) {
            token.append(ch)
        } else if (token.isNotEmpty()) {
            out += token.toString()
            token.clear()
        }
    }
    // The loop emits a token only when it meets a separator, so the trailing token is flushed
    // here.
    if (token.isNotEmpty()) {
        out += token.toString()
    }
    return out
}

/**
 * Sales representatives and forwarders count as mobile-only, and canUseDesktopApp is exactly the
 * negation of this check.
 */
fun UserProfile.isMobileOnlyFieldRole(): Boolean {
    return optioRoleKind() in setOf(OptioRoleKind.SalesRepresentative, OptioRoleKind.Forwarder)
}

fun UserProfile.canUseDesktopApp(): Boolean = !isMobileOnlyFieldRole()

/**
 * Owner and admin are granted, field kinds are refused, and all other kinds depend on the
 * organizations.manage permission.
 */
fun UserProfile.canManageOrganizations(): Boolean {
    val kind = optioRoleKind()
    if (kind in setOf(OptioRoleKind.Owner, OptioRoleKind.Admin)) return true
    if (kind in setOf(OptioRoleKind.SalesRepresentative, OptioRoleKind.Forwarder)) return false
    return hasOptioPermission("organizations.manage")
}

fun UserProfile.canManageWarehouses(): Boolean {
    val kind = optioRoleKind()
    if (kind in setOf(OptioRoleKind.SalesRepresentative, OptioRoleKind.Forwarder)) return false
    if (kind in setOf(OptioRoleKind.Owner, OptioRoleKind.Admin)) return true
    return hasOptioPermission("warehouses.manage")
}

/**
 * There is no owner/admin shortcut here, but hasOptioPermission returns true for those kinds
 * anyway.
 */
fun UserProfile.canCreateMovementDocuments(): Boolean {
    val kind = optioRoleKind()
    if (kind in setOf(OptioRoleKind.SalesRepresentative, OptioRoleKind.Forwarder)) return false
    return hasOptioPermission("movement.create")
}

/**
 * Only forwarders are refused outright; sales representatives still go through the permission
 * check.
 */
fun UserProfile.canCreateOrders(): Boolean {
    val kind = optioRoleKind()
    if (kind == OptioRoleKind.Forwarder) return false
    return hasOptioPermission("orders.create")
}

/**
 * All three conditions must hold. The level is trimmed and compared case-insensitively, and
 * reports.view always holds for owner and admin because hasOptioPermission grants them everything.
 */
fun UserProfile.canViewCompanyWideReports(selectedManagementLevel: String): Boolean {
    val kind = optioRoleKind()
    if (selectedManagementLevel.trim().equals("Администрирование", ignoreCase = true) &&
        kind in setOf(OptioRoleKind.Owner, OptioRoleKind.Admin) &&
        hasOptioPermission("reports.view")
    ) {
        return true
    }
    return false
}

fun UserProfile.canViewFinanceReports(): Boolean {
    val kind = optioRoleKind()
    // These explicit permissions grant before any kind check, so even a sales representative with
    // client_payments.view gets true.
    if ("reports.finance.view" in permissions ||
        "reports.finance.export" in permissions ||
        "client_payments.view" in permissions
    ) return true
    if (kind in setOf(OptioRoleKind.SalesRepresentative, OptioRoleKind.Forwarder, OptioRoleKind.Warehouse)) return false
    if (kind in setOf(OptioRoleKind.Owner, OptioRoleKind.Admin)) return true
    // When the list is authoritative, an accountant without an explicit finance permission is
    // refused. Otherwise the accountant kind alone grants access.
    if (permissionsAuthoritative) return false
    if (kind == OptioRoleKind.Accountant) return true
    return hasOptioPermission("reports.finance.view")
}

fun UserProfile.canViewClientPayments(): Boolean {
    val kind = optioRoleKind()
    // Unlike the finance-report check, these kinds are refused even when they hold explicit
    // payment permissions.
    if (kind in setOf(
            OptioRoleKind.SalesRepresentative,
            OptioRoleKind.Forwarder,
            OptioRoleKind.Warehouse,
            OptioRoleKind.Cashier,
        )
    ) {
        return false
    }
    if (kind in setOf(OptioRoleKind.Owner, OptioRoleKind.Admin)) return true
    val explicitlyAllowed = listOf(
        "finance.view",
        "finance.manage",
        "client_payments.view",
        "client_payments.manage",
        "payments.view",
        "payments.manage",
    ).any { it in permissions }
    if (explicitlyAllowed) return true
    // Without an authoritative list, only accountants get access by kind alone.
    if (permissionsAuthoritative) return false
    return kind == OptioRoleKind.Accountant
}

fun UserProfile.canExportFinanceReports(): Boolean {
    val kind = optioRoleKind()
    // An explicit export permission grants before the kind checks, even for field and warehouse
    // kinds.
    if ("reports.finance.export" in permissions) return true
    if (kind in setOf(OptioRoleKind.SalesRepresentative, OptioRoleKind.Forwarder, OptioRoleKind.Warehouse)) return false
    if (kind in setOf(OptioRoleKind.Owner, OptioRoleKind.Admin)) return true
    if (permissionsAuthoritative) return false
    return kind == OptioRoleKind.Accountant || hasOptioPermission("reports.finance.export")
}

/**
 * Returns an empty list for every kind except the two field kinds. It collects all unmet
 * conditions in a fixed order rather than stopping at the first one.
 */
fun UserProfile.fieldWorkBlockers(input: FieldWorkReadinessInput): List<FieldWorkBlocker> {
    val kind = optioRoleKind()
    if (kind !in setOf(OptioRoleKind.SalesRepresentative, OptioRoleKind.Forwarder)) return emptyList()
    val blockers = mutableListOf<FieldWorkBlocker>()
    fun block(code: FieldWorkBlockerCode, message: String) {
        blockers += FieldWorkBlocker(code, message)
    }

    if (!input.branchAssigned) {
        block(FieldWorkBlockerCode.NoBranchAssigned, "Нет назначенного филиала. Операции доступны только в конкретном operational scope.")
    }
    when (kind) {
        OptioRoleKind.SalesRepresentative -> {
            // A count of zero or below is treated as missing scope.
            if (input.assignedOutletCount <= 0) {
                block(FieldWorkBlockerCode.NoAssignedOutlets, "Нет назначенных торговых точек. Визиты и field orders требуют outlet scope.")
            }
            if (input.routePackageCount <= 0) {
                block(FieldWorkBlockerCode.NoRoutePackage, "Нет активного маршрута или route package.")
            }
            if (input.catalogItemCount <= 0) {
                block(FieldWorkBlockerCode.NoCatalogAvailable, "Каталог недоступен. Заказы нельзя создавать без товаров и цен.")
            }
            if (input.stockItemCount <= 0) {
                block(FieldWorkBlockerCode.NoStockAvailable, "Нет доступных остатков по складу. Stock-sensitive продажи заблокированы.")
            }
            if (!input.locationPermissionReady) {
                block(FieldWorkBlockerCode.NoLocationPermission, "Нет доступа к геолокации. Разреши location permission перед стартом или завершением визита.")
            }
            // This goes through hasOptioPermission, so the sales-representative defaults can
            // satisfy it when the list is not authoritative.
            if (!hasOptioPermission("orders.create")) {
                block(FieldWorkBlockerCode.NoOrderPermission, "Нет права создавать field order.")
            }
            if (!hasOptioPermission("visits.create")) {
                block(FieldWorkBlockerCode.NoVisitPermission, "Нет права начинать или завершать визит.")
            }
        }

        OptioRoleKind.Forwarder -> {
            // A forwarder needs either a route package or a delivery assignment. The blocker,
            // which reuses the NoRoutePackage code, appears only when both counts are zero or
            // below.
            if (input.routePackageCount <= 0 && input.deliveryAssignmentCount <= 0) {
                block(FieldWorkBlockerCode.NoRoutePackage, "Нет назначенной доставки или активного маршрута экспедитора.")
            }
            if (!hasOptioPermission("delivery.update")) {
                block(FieldWorkBlockerCode.NoDeliveryPermission, "Нет права обновлять доставку.")
            }
        }

        else -> Unit
    }
    return blockers
}

/**
 * Resolves a single permission from the kind, the explicit list, the per-kind defaults and the
 * permissionsAuthoritative flag.
 */
fun UserProfile.hasOptioPermission(permission: String): Boolean {
    val explicit = permissions.toSet()
    val kind = optioRoleKind()
    // Owner and admin return true before the explicit list is read, so the list never restricts
    // them.
    if (kind in setOf(OptioRoleKind.Owner, OptioRoleKind.Admin)) return true
    val fallback = when (kind) {
        OptioRoleKind.SalesRepresentative -> OptioPermissions.salesRepresentative
        OptioRoleKind.Forwarder -> OptioPermissions.forwarder
        OptioRoleKind.Cashier -> OptioPermissions.cashier
        OptioRoleKind.Warehouse -> OptioPermissions.warehouse
        OptioRoleKind.Accountant -> setOf(
            "dashboard.view",
            "orders.view",
            "movement.view",
            "inventory.view",
            "reports.view",
            "reports.finance.view",
            "reports.finance.export",
            "sync.manage",
        )
        OptioRoleKind.Supervisor -> setOf(
            "dashboard.view",
            "orders.view",
            "counterparties.view",
            "visits.view",
            "visits.manage",
            "routes.view",
            "reports.view",
            "sync.manage",
        )
        OptioRoleKind.Operator -> OptioPermissions.operatorDefault
        // This branch keeps the when expression exhaustive over every kind.
        OptioRoleKind.Owner, OptioRoleKind.Admin -> OptioPermissions.all
        OptioRoleKind.Employee -> setOf("dashboard.view")
    }

    // With an authoritative list, the permission must always be explicit. Field kinds and cashier
    // must also find it in their defaults, warehouse and operator in their allowed-by-permission
    // sets. Other kinds get exactly the explicit list: an accountant with explicit
    // ["orders.create"] is granted orders.create.
    if (permissionsAuthoritative) {
        return when (kind) {
            OptioRoleKind.SalesRepresentative,
            OptioRoleKind.Forwarder,
            OptioRoleKind.Cashier,
            -> permission in explicit && permission in fallback

            OptioRoleKind.Warehouse -> permission in explicit && permission in OptioPermissions.warehouseAllowedByPermission
            OptioRoleKind.Operator -> permission in explicit && permission in OptioPermissions.operatorAllowedByPermission
            else -> permission in explicit
        }
    }

    if (kind in setOf(OptioRoleKind.SalesRepresentative, OptioRoleKind.Forwarder)) {
        // Field roles rely only on the role allowlist here; explicit permissions are not consulted.
        return permission in fallback
    }

    // An operator with a non-empty list is filtered as in the authoritative case. With an empty
    // list, the operator falls through to operatorDefault.
    if (kind == OptioRoleKind.Operator && explicit.isNotEmpty()) {
        return permission in explicit && permission in OptioPermissions.operatorAllowedByPermission
    }

    if (kind == OptioRoleKind.Warehouse && explicit.isNotEmpty()) {
        return permission in explicit && permission in OptioPermissions.warehouseAllowedByPermission
    }

    // Other kinds get the intersection of the explicit list and their defaults when the list is
    // non-empty. For example, a supervisor with [orders.view, orders.create] gets orders.view but
    // not orders.create.
    return if (explicit.isNotEmpty()) {
        permission in explicit && permission in fallback
    } else {
        permission in fallback
    }
}
