/*
 * Names every screen a workspace tab can show: the distribution sections of the two-letter menu,
 * the retail outlet and manufacturer sections, an empty new tab and one order's details. Only
 * OrderDetails carries a value; TabNavigator tells the others apart by class.
 */
package kz.torvelia.core.presentation

sealed class Screen {
    data object NewTab : Screen()
    data object Dashboard : Screen()
    data object Orders : Screen()
    // The orders screen opened in its order editor (a partner card's "create order").
    data object NewOrder : Screen()
    data class OrderDetails(val orderId: String) : Screen()
    data object GoodsMovement : Screen()
    data object Warehouse : Screen()
    data object Inventory : Screen()
    data object Counterparties : Screen()
    data object TradePoints : Screen()
    data object Visits : Screen()
    data object Route : Screen()
    data object Delivery : Screen()
    data object DeliveryMap : Screen()
    data object Catalog : Screen()
    data object Procurement : Screen()
    data object Employees : Screen()
    data object Administration : Screen()
    data object Partners : Screen()
    data object ReportBuilder : Screen()

    // Retail outlet sections (RetailScreen ids).
    data object Products : Screen()
    data object Stocks : Screen()
    data object Sales : Screen()
    data object SalesHistory : Screen()
    data object Access : Screen()
    data object Finance : Screen()
    data object Reports : Screen()
    data object Integrations : Screen()
    data object Imports : Screen()
    data object Settings : Screen()

    // Manufacturer sections (ManufacturerScreen ids).
    data object RawMaterials : Screen()
    data object FinishedProducts : Screen()
    data object Recipes : Screen()
    data object Production : Screen()
}
