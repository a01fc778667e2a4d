/*
 * Lists the retail screens, each with a string id, the menu ids of the retail outlet workspace.
 */
package kz.torvelia.core.presentation

internal enum class RetailScreen(val id: String) {
    ADMINISTRATION("administration"),
    DASHBOARD("dashboard"),
    PRODUCTS("products"),
    STOCKS("stocks"),
    SALES("sales"),
    SALES_HISTORY("salesHistory"),
    ORDERS("orders"),
    WAREHOUSE("warehouse"),
    /**
     * The id here is "partners", not the lowercase form of the constant name.
     */
    COUNTERPARTIES("partners"),
    EMPLOYEES("employees"),
    ACCESS("access"),
    FINANCE("finance"),
    REPORTS("reports"),
    INTEGRATIONS("integrations"),
    IMPORTS("imports"),
    SETTINGS("settings"),
}
