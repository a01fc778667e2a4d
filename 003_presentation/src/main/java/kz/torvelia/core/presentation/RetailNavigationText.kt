/*
 * Lists navigation section and screen names in a private enum, so only code in this file can use
 * them.
 */
package kz.torvelia.core.presentation

private enum class RetailNavigationText {
    Overview,
    Sales,
    ProductsAndStock,
    Clients,
    Finance,
    Management,
    Administration,

    Dashboard,
    Products,
    Stocks,
    SalesHistory,
    Warehouse,
    Suppliers,
    Employees,
    Access,
    Reports,
    Integrations,
    ImportExport,
    Settings,
}
