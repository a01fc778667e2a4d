/*
 * Lists the retail screens, each with a string id. Because the enum is private at top level, only
 * code in this file can use it.
 */
package kz.torvelia.core.presentation

private enum class RetailScreen(val id: String) {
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
