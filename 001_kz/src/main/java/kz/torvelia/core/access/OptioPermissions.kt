/*
 * Defines each permission as a constant dotted string made of an area and an action, then groups
 * the constants into read-only sets: the full catalogue in all, plus fixed sets named after roles.
 * The object builds these sets once, on first access and in declaration order, so each derived set
 * that reads all or warehouse must stay below it. Every role-named set includes DASHBOARD_VIEW and
 * SYNC_MANAGE, and each set ending in AllowedByPermission is a superset of its matching base set.
 */
package kz.torvelia.core.access

/**
 * Because these are const val, each caller gets the string inlined at compile time, so changing a
 * value means recompiling those callers. Two constants with the same value would collapse into one
 * entry in the sets below.
 */
object OptioPermissions {
    const val DASHBOARD_VIEW = "dashboard.view"
    const val DASHBOARD_CONFIGURE = "dashboard.configure"
    const val ORDERS_VIEW = "orders.view"
    const val ORDERS_CREATE = "orders.create"
    const val ORDER_CATALOG_READ = "order_catalog.read"
    const val ORDER_PRICES_READ = "order_prices.read"
    const val ORDER_STOCK_AVAILABILITY_READ = "order_stock_availability.read"
    const val MOVEMENT_VIEW = "movement.view"
    const val MOVEMENT_CREATE = "movement.create"
    const val INVENTORY_VIEW = "inventory.view"
    const val INVENTORY_MANAGE = "inventory.manage"
    const val WAREHOUSES_MANAGE = "warehouses.manage"
    const val SALES_VIEW = "sales.view"
    const val SALES_CREATE = "sales.create"
    const val COUNTERPARTIES_VIEW = "counterparties.view"
    const val COUNTERPARTIES_MANAGE = "counterparties.manage"
    const val SUPPLIERS_VIEW = "suppliers.view"
    const val SUPPLIERS_MANAGE = "suppliers.manage"
    const val EMPLOYEES_VIEW = "employees.view"
    const val EMPLOYEES_MANAGE = "employees.manage"
    const val EMPLOYEES_DEVICES_VIEW = "employees.devices.view"
    const val EMPLOYEES_DEVICES_REVOKE = "employees.devices.revoke"
    const val ORGANIZATIONS_MANAGE = "organizations.manage"
    const val VISITS_VIEW = "visits.view"
    const val VISITS_CREATE = "visits.create"
    const val VISITS_MANAGE = "visits.manage"
    const val ROUTES_VIEW = "routes.view"
    const val ROUTES_MANAGE = "routes.manage"
    const val DELIVERY_VIEW = "delivery.view"
    const val DELIVERY_UPDATE = "delivery.update"
    const val PROMOTIONS_VIEW = "promotions.view"
    const val PROMOTIONS_MANAGE = "promotions.manage"
    const val REPORTS_VIEW = "reports.view"
    const val REPORTS_DASHBOARD_VIEW = "reports.dashboard.view"
    const val REPORTS_SALES_VIEW = "reports.sales.view"
    const val REPORTS_SALES_EXPORT = "reports.sales.export"
    const val REPORTS_SALESPERSON_VIEW = "reports.salesperson.view"
    const val REPORTS_SALESPERSON_ALL = "reports.salesperson.all"
    const val REPORTS_SALESPERSON_OWN = "reports.salesperson.own"
    const val REPORTS_INVENTORY_VIEW = "reports.inventory.view"
    const val REPORTS_FINANCE_VIEW = "reports.finance.view"
    const val REPORTS_FINANCE_EXPORT = "reports.finance.export"
    const val FINANCE_VIEW = "finance.view"
    const val FINANCE_MANAGE = "finance.manage"
    const val CLIENT_PAYMENTS_VIEW = "client_payments.view"
    const val CLIENT_PAYMENTS_MANAGE = "client_payments.manage"
    const val PAYMENTS_VIEW = "payments.view"
    const val PAYMENTS_MANAGE = "payments.manage"
    const val REPORTS_RECONCILIATION_VIEW = "reports.reconciliation.view"
    const val REPORTS_BUILDER_VIEW = "reports.builder.view"
    const val REPORTS_BUILDER_MANAGE = "reports.builder.manage"
    const val INTEGRATIONS_MANAGE = "integrations.manage"
    const val RECONCILIATION_VIEW = "reconciliation.view"
    const val RECONCILIATION_DETAILS_VIEW = "reconciliation.details.view"
    const val RECONCILIATION_RUN = "reconciliation.run"
    const val RECONCILIATION_MAP = "reconciliation.map"
    const val RECONCILIATION_REPLAY = "reconciliation.replay"
    const val RECONCILIATION_IGNORE = "reconciliation.ignore"
    const val RECONCILIATION_RAW_PAYLOAD_VIEW = "reconciliation.raw_payload.view"
    const val RECONCILIATION_AUDIT_VIEW = "reconciliation.audit.view"
    const val SETTINGS_MANAGE = "settings.manage"
    const val SYNC_MANAGE = "sync.manage"

    // The employee device permissions are not part of this set.
    val all = setOf(
        DASHBOARD_VIEW,
        DASHBOARD_CONFIGURE,
        ORDERS_VIEW,
        ORDERS_CREATE,
        ORDER_CATALOG_READ,
        ORDER_PRICES_READ,
        ORDER_STOCK_AVAILABILITY_READ,
        MOVEMENT_VIEW,
        MOVEMENT_CREATE,
        INVENTORY_VIEW,
        INVENTORY_MANAGE,
        WAREHOUSES_MANAGE,
        SALES_VIEW,
        SALES_CREATE,
        COUNTERPARTIES_VIEW,
        COUNTERPARTIES_MANAGE,
        SUPPLIERS_VIEW,
        SUPPLIERS_MANAGE,
        EMPLOYEES_VIEW,
        EMPLOYEES_MANAGE,
        ORGANIZATIONS_MANAGE,
        VISITS_VIEW,
        VISITS_CREATE,
        VISITS_MANAGE,
        ROUTES_VIEW,
        ROUTES_MANAGE,
        DELIVERY_VIEW,
        DELIVERY_UPDATE,
        PROMOTIONS_VIEW,
        PROMOTIONS_MANAGE,
        REPORTS_VIEW,
        REPORTS_DASHBOARD_VIEW,
        REPORTS_SALES_VIEW,
        REPORTS_SALES_EXPORT,
        REPORTS_SALESPERSON_VIEW,
        REPORTS_SALESPERSON_ALL,
        REPORTS_SALESPERSON_OWN,
        REPORTS_INVENTORY_VIEW,
        REPORTS_FINANCE_VIEW,
        REPORTS_FINANCE_EXPORT,
        FINANCE_VIEW,
        FINANCE_MANAGE,
        CLIENT_PAYMENTS_VIEW,
        CLIENT_PAYMENTS_MANAGE,
        PAYMENTS_VIEW,
        PAYMENTS_MANAGE,
        REPORTS_RECONCILIATION_VIEW,
        REPORTS_BUILDER_VIEW,
        REPORTS_BUILDER_MANAGE,
        INTEGRATIONS_MANAGE,
        RECONCILIATION_VIEW,
        RECONCILIATION_DETAILS_VIEW,
        RECONCILIATION_RUN,
        RECONCILIATION_MAP,
        RECONCILIATION_REPLAY,
        RECONCILIATION_IGNORE,
        RECONCILIATION_RAW_PAYLOAD_VIEW,
        RECONCILIATION_AUDIT_VIEW,
        SETTINGS_MANAGE,
        SYNC_MANAGE,
    )
    /**
     * Nine permissions: view and create for orders and movements, plus view-only access to
     * inventory, counterparties and suppliers. Every entry is also in operatorAllowedByPermission,
     * so this set is a subset of it.
     */
    val operatorDefault = setOf(
        DASHBOARD_VIEW,
        ORDERS_VIEW,
        ORDERS_CREATE,
        MOVEMENT_VIEW,
        MOVEMENT_CREATE,
        INVENTORY_VIEW,
        COUNTERPARTIES_VIEW,
        SUPPLIERS_VIEW,
        SYNC_MANAGE,
    )
    /**
     * Set subtraction builds a new set holding 55 of the 60 entries in all, dropping employee,
     * organization, integration and settings management. The two employee device permissions are
     * absent here too, because all already lacks them. Any permission added to all also lands here
     * unless it is added to this exclusion list as well.
     */
    val operatorAllowedByPermission = all - setOf(
        EMPLOYEES_VIEW,
        EMPLOYEES_MANAGE,
        ORGANIZATIONS_MANAGE,
        INTEGRATIONS_MANAGE,
        SETTINGS_MANAGE,
    )
    /**
     * Eleven permissions. Apart from operatorAllowedByPermission, this is the only set granting
     * the order catalog, price and stock availability reads and VISITS_CREATE; routes are view
     * only.
     */
    val salesRepresentative = setOf(
        DASHBOARD_VIEW,
        ORDERS_VIEW,
        ORDERS_CREATE,
        ORDER_CATALOG_READ,
        ORDER_PRICES_READ,
        ORDER_STOCK_AVAILABILITY_READ,
        COUNTERPARTIES_VIEW,
        VISITS_VIEW,
        VISITS_CREATE,
        ROUTES_VIEW,
        SYNC_MANAGE,
    )
    /**
     * Seven permissions. Apart from operatorAllowedByPermission, this is the only set with
     * DELIVERY_VIEW and DELIVERY_UPDATE; orders and movements are view only, with no
     * ORDERS_CREATE.
     */
    val forwarder = setOf(
        DASHBOARD_VIEW,
        ORDERS_VIEW,
        MOVEMENT_VIEW,
        DELIVERY_VIEW,
        DELIVERY_UPDATE,
        ROUTES_VIEW,
        SYNC_MANAGE,
    )
    /**
     * Seven permissions, including INVENTORY_MANAGE and MOVEMENT_CREATE. WAREHOUSES_MANAGE is not
     * in this set and is added only in warehouseAllowedByPermission.
     */
    val warehouse = setOf(
        DASHBOARD_VIEW,
        INVENTORY_VIEW,
        INVENTORY_MANAGE,
        MOVEMENT_VIEW,
        MOVEMENT_CREATE,
        SUPPLIERS_VIEW,
        SYNC_MANAGE,
    )
    /**
     * Adding one element returns a new eight-entry set and leaves the seven entries of warehouse
     * unchanged.
     */
    val warehouseAllowedByPermission = warehouse + WAREHOUSES_MANAGE
    /**
     * Five permissions. Apart from operatorAllowedByPermission, this is the only set with
     * SALES_VIEW and SALES_CREATE; inventory is view only.
     */
    val cashier = setOf(
        DASHBOARD_VIEW,
        SALES_VIEW,
        SALES_CREATE,
        INVENTORY_VIEW,
        SYNC_MANAGE,
    )
}
