/*
 * Builds the desktop workspace's menu for the signed-in session's business module and routes
 * each menu id to its Screen: distribution uses the two-letter ids, the retail outlet the
 * RetailScreen ids and the manufacturer the ManufacturerScreen ids. An entry is listed only when
 * the profile's permissions allow it. Open screens are shown as tabs above the content, and
 * WorkspaceScreenContent is the one place where a Screen meets its screen root.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kz.torvelia.auth.api.BusinessModule
import kz.torvelia.core.access.OptioPermissions
import kz.torvelia.core.access.canManageOrganizations
import kz.torvelia.core.access.canViewFinanceReports
import kz.torvelia.core.main_utils.reports.ReadyReportsScreen
import kz.torvelia.core.main_utils.reports.ReportBuilderScreen
import kz.torvelia.core.main_utils.reports.financeTabs
import kz.torvelia.core.access.hasOptioPermission
import kz.torvelia.core.main_utils.partners.PartnersScreen
import kz.torvelia.core.main_utils.visits.VisitsRoutesScreen
import kz.torvelia.core.main_utils.orders.DesktopOrdersScreen
import kz.torvelia.core.main_utils.orders.OrderDetailsScreen
import kz.torvelia.core.counterpartiesIconPainter
import kz.torvelia.core.dashboardIconPainter
import kz.torvelia.core.main_utils.main.DesktopDashboardScreen
import kz.torvelia.core.employeesIconPainter
import kz.torvelia.core.goodsMVIconPainter
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.inventoryIconPainter
import kz.torvelia.core.main_utils.inventory.InventoryScreen
import kz.torvelia.core.main_utils.goodsMovement.home.GoodsMovement
import kz.torvelia.core.main_utils.warehouse.WarehouseWorkspaceScreen
import kz.torvelia.core.main_utils.access.AccessRolesScreen
import kz.torvelia.core.main_utils.employees.EmployeesScreen
import kz.torvelia.core.main_utils.integrations.IntegrationCenterScreen
import kz.torvelia.core.main_utils.organization.OrganizationAdministrationScreen
import kz.torvelia.core.operations.OptioReleaseFlags
import kz.torvelia.core.ordersIconPainter
import kz.torvelia.core.presentation.component.TabItem
import kz.torvelia.core.presentation.component.TabNavigator
import kz.torvelia.core.promotionsIconPainter
import kz.torvelia.core.relocationIconPainter
import kz.torvelia.core.showScopePainter
import kz.torvelia.core.theme.optioColors
import kz.torvelia.core.utils.model.data.MenuItem
import kz.torvelia.core.utils.model.data.UserProfile

/** One menu entry: its id, screen, title, sidebar group and the permission check that lists it. */
private class WorkspaceMenuEntry(
    val id: String,
    val screen: Screen,
    val title: () -> String,
    val group: (() -> String)? = null,
    val allowed: UserProfile.() -> Boolean,
)

/**
 * Distribution entries carry no group, so the sidebar draws no group titles for this module. Each
 * entry is listed by the same canOpenDistributorScreen check that gates its screen, so the menu
 * and the tab gate share one rule per screen. For example, "or" is listed only when the profile
 * has ORDERS_VIEW.
 */
private fun distribution(id: String, screen: Screen, title: () -> String) =
    WorkspaceMenuEntry(id, screen, title) { canOpenDistributorScreen(screen) }

/**
 * The menu id is the RetailScreen's own id and the screen comes from RetailScreen.screen(). The
 * group text sits behind a lambda, so it is read only when workspaceMenuItems invokes it, not when
 * the entry is built.
 */
private fun retail(screen: RetailScreen, group: RetailNavigationText, title: () -> String, allowed: UserProfile.() -> Boolean) =
    WorkspaceMenuEntry(screen.id, screen.screen(), title, { retailNavigationText(group) }, allowed)

/**
 * Manufacturer entries take their title from the screen's own text key and have no group, so their
 * sidebar shows no group titles.
 */
private fun manufacturer(screen: ManufacturerScreen, allowed: UserProfile.() -> Boolean) =
    WorkspaceMenuEntry(screen.id, screen.screen(), { manufacturerText(screen.text) }, null, allowed)

/**
 * Entries in sidebar order. Retail entries are grouped so that each group's items stand together,
 * as the sidebar draws a group title only where the group changes.
 */
private fun workspaceMenuEntries(module: BusinessModule): List<WorkspaceMenuEntry> = when (module) {
    // workspaceScreenFor and workspaceMenuIdFor both search by these two-letter ids, so renaming
    // one changes what a sidebar click opens. Each screen appears once here, so the reverse lookup
    // by screen finds one id. Route, ReportBuilder, Partners and the order screens have no entry
    // and are reached only through onOpen or the navigator.
    BusinessModule.DISTRIBUTION -> listOf(
        distribution("db", Screen.Dashboard) { distributorText(DistributorText.Dashboard) },
        distribution("or", Screen.Orders) { distributorText(DistributorText.OrdersShort) },
        distribution("gm", Screen.GoodsMovement) { distributorText(DistributorText.GoodsMovement) },
        distribution("wh", Screen.Warehouse) { distributorText(DistributorText.Warehouse) },
        distribution("iv", Screen.Inventory) { distributorText(DistributorText.Inventory) },
        distribution("cp", Screen.Counterparties) { distributorText(DistributorText.Counterparties) },
        distribution("tp", Screen.TradePoints) { distributorText(DistributorText.TradePoints) },
        distribution("vs", Screen.Visits) { distributorText(DistributorText.Visits) },
        distribution("dl", Screen.Delivery) { distributorText(DistributorText.Delivery) },
        distribution("ds", Screen.DeliveryMap) { distributorText(DistributorText.DeliveryMap) },
        distribution("ct", Screen.Catalog) { localizedUiText("Каталог", "Каталог", "Catalogue", "Katalog") },
        distribution("pc", Screen.Procurement) { localizedUiText("Закупки", "Сатып алу", "Procurement", "Satın alma") },
        distribution("em", Screen.Employees) { OptioStrings.t(OptioStringKey.EmployeeTitle) },
        distribution("mg", Screen.Administration) { distributorText(DistributorText.Administration) },
    )
    // The groups run Overview, Sales, ProductsAndStock, Clients, Finance, Management,
    // Administration, each in one unbroken block. Putting an entry between items of another group
    // would draw that group's title twice. Products and Stocks need only INVENTORY_VIEW, while
    // Warehouse needs INVENTORY_MANAGE.
    BusinessModule.RETAIL_OUTLET -> listOf(
        retail(RetailScreen.DASHBOARD, RetailNavigationText.Overview, { retailNavigationText(RetailNavigationText.Dashboard) }) { hasOptioPermission(OptioPermissions.DASHBOARD_VIEW) },
        retail(RetailScreen.SALES, RetailNavigationText.Sales, { retailNavigationText(RetailNavigationText.Sales) }) { hasOptioPermission(OptioPermissions.SALES_CREATE) },
        retail(RetailScreen.SALES_HISTORY, RetailNavigationText.Sales, { retailNavigationText(RetailNavigationText.SalesHistory) }) { hasOptioPermission(OptioPermissions.SALES_VIEW) },
        retail(RetailScreen.ORDERS, RetailNavigationText.Sales, { distributorText(DistributorText.OrdersShort) }) { hasOptioPermission(OptioPermissions.ORDERS_VIEW) },
        retail(RetailScreen.PRODUCTS, RetailNavigationText.ProductsAndStock, { retailNavigationText(RetailNavigationText.Products) }) { hasOptioPermission(OptioPermissions.INVENTORY_VIEW) },
        retail(RetailScreen.STOCKS, RetailNavigationText.ProductsAndStock, { retailNavigationText(RetailNavigationText.Stocks) }) { hasOptioPermission(OptioPermissions.INVENTORY_VIEW) },
        retail(RetailScreen.WAREHOUSE, RetailNavigationText.ProductsAndStock, { retailNavigationText(RetailNavigationText.Warehouse) }) { hasOptioPermission(OptioPermissions.INVENTORY_MANAGE) },
        retail(RetailScreen.COUNTERPARTIES, RetailNavigationText.Clients, { retailNavigationText(RetailNavigationText.Suppliers) }) { hasOptioPermission(OptioPermissions.SUPPLIERS_VIEW) },
        retail(RetailScreen.FINANCE, RetailNavigationText.Finance, { retailNavigationText(RetailNavigationText.Finance) }) { canViewFinanceReports() },
        retail(RetailScreen.REPORTS, RetailNavigationText.Finance, { retailNavigationText(RetailNavigationText.Reports) }) { hasOptioPermission(OptioPermissions.REPORTS_VIEW) },
        retail(RetailScreen.EMPLOYEES, RetailNavigationText.Management, { retailNavigationText(RetailNavigationText.Employees) }) { hasOptioPermission(OptioPermissions.EMPLOYEES_VIEW) },
        retail(RetailScreen.ACCESS, RetailNavigationText.Management, { retailNavigationText(RetailNavigationText.Access) }) { hasOptioPermission(OptioPermissions.EMPLOYEES_MANAGE) },
        retail(RetailScreen.ADMINISTRATION, RetailNavigationText.Administration, { retailNavigationText(RetailNavigationText.Administration) }) { canManageOrganizations() },
        retail(RetailScreen.INTEGRATIONS, RetailNavigationText.Administration, { retailNavigationText(RetailNavigationText.Integrations) }) { hasOptioPermission(OptioPermissions.INTEGRATIONS_MANAGE) },
        retail(RetailScreen.IMPORTS, RetailNavigationText.Administration, { retailNavigationText(RetailNavigationText.ImportExport) }) { hasOptioPermission(OptioPermissions.INTEGRATIONS_MANAGE) },
        retail(RetailScreen.SETTINGS, RetailNavigationText.Administration, { retailNavigationText(RetailNavigationText.Settings) }) { hasOptioPermission(OptioPermissions.SETTINGS_MANAGE) },
    )
    // The manufacturer menu follows the declaration order of ManufacturerScreen.entries, one entry
    // per constant. Reordering the enum therefore reorders the sidebar.
    BusinessModule.MANUFACTURER -> ManufacturerScreen.entries.map { screen ->
        manufacturer(screen) {
            // This when has no else, so every new ManufacturerScreen constant needs its own
            // permission check here. It also needs a Screen in ManufacturerScreen.screen().
            when (screen) {
                ManufacturerScreen.ADMINISTRATION -> canManageOrganizations()
                ManufacturerScreen.DASHBOARD -> hasOptioPermission(OptioPermissions.DASHBOARD_VIEW)
                // Raw materials, finished products, recipes and the warehouse are all listed under
                // the one inventory view permission.
                ManufacturerScreen.RAW_MATERIALS,
                ManufacturerScreen.FINISHED_PRODUCTS,
                ManufacturerScreen.RECIPES,
                ManufacturerScreen.WAREHOUSE,
                -> hasOptioPermission(OptioPermissions.INVENTORY_VIEW)
                // Production is listed only for profiles that may create movement documents, not
                // for those that may only view them.
                ManufacturerScreen.PRODUCTION -> hasOptioPermission(OptioPermissions.MOVEMENT_CREATE)
                ManufacturerScreen.EMPLOYEES -> hasOptioPermission(OptioPermissions.EMPLOYEES_VIEW)
                ManufacturerScreen.ACCESS -> hasOptioPermission(OptioPermissions.EMPLOYEES_MANAGE)
                // Reports needs both the builder permission and the enabled release flag. If
                // either is false the entry is left out of the menu, and so out of the start
                // screen too.
                ManufacturerScreen.REPORTS -> hasOptioPermission(OptioPermissions.REPORTS_BUILDER_VIEW) &&
                    OptioReleaseFlags.isEnabled(OptioReleaseFlags.REPORT_BUILDER)
                ManufacturerScreen.INTEGRATIONS -> hasOptioPermission(OptioPermissions.INTEGRATIONS_MANAGE)
                ManufacturerScreen.SETTINGS -> hasOptioPermission(OptioPermissions.SETTINGS_MANAGE)
            }
        }
    }
}

/**
 * Several retail ids map to screens shared with distribution: Administration, Dashboard, Orders,
 * Warehouse and Employees. WorkspaceScreenContent tells these apart by profile.module.
 */
private fun RetailScreen.screen(): Screen = when (this) {
    RetailScreen.ADMINISTRATION -> Screen.Administration
    RetailScreen.DASHBOARD -> Screen.Dashboard
    RetailScreen.PRODUCTS -> Screen.Products
    RetailScreen.STOCKS -> Screen.Stocks
    RetailScreen.SALES -> Screen.Sales
    RetailScreen.SALES_HISTORY -> Screen.SalesHistory
    RetailScreen.ORDERS -> Screen.Orders
    RetailScreen.WAREHOUSE -> Screen.Warehouse
    // Retail counterparties open Screen.Partners, not Screen.Counterparties. So
    // workspaceMenuIdFor(RETAIL_OUTLET, Screen.Partners) returns the COUNTERPARTIES id, which
    // RetailOutletWorkspace receives.
    RetailScreen.COUNTERPARTIES -> Screen.Partners
    RetailScreen.EMPLOYEES -> Screen.Employees
    RetailScreen.ACCESS -> Screen.Access
    RetailScreen.FINANCE -> Screen.Finance
    RetailScreen.REPORTS -> Screen.Reports
    RetailScreen.INTEGRATIONS -> Screen.Integrations
    RetailScreen.IMPORTS -> Screen.Imports
    RetailScreen.SETTINGS -> Screen.Settings
}

/**
 * Like the retail mapping, this when has no else. Each constant gets exactly one Screen here.
 */
private fun ManufacturerScreen.screen(): Screen = when (this) {
    ManufacturerScreen.ADMINISTRATION -> Screen.Administration
    ManufacturerScreen.DASHBOARD -> Screen.Dashboard
    ManufacturerScreen.RAW_MATERIALS -> Screen.RawMaterials
    ManufacturerScreen.FINISHED_PRODUCTS -> Screen.FinishedProducts
    ManufacturerScreen.RECIPES -> Screen.Recipes
    ManufacturerScreen.PRODUCTION -> Screen.Production
    ManufacturerScreen.WAREHOUSE -> Screen.Warehouse
    ManufacturerScreen.EMPLOYEES -> Screen.Employees
    ManufacturerScreen.ACCESS -> Screen.Access
    // Manufacturer reports open the report builder, not ReadyReportsScreen, and their tab title
    // comes from the fixed ReportBuilder text in workspaceScreenTitle.
    ManufacturerScreen.REPORTS -> Screen.ReportBuilder
    ManufacturerScreen.INTEGRATIONS -> Screen.Integrations
    ManufacturerScreen.SETTINGS -> Screen.Settings
}

/**
 * The per-screen permission gate of the distribution workspace. A new tab is always allowed;
 * screens outside the distribution menu answer false.
 */
fun UserProfile.canOpenDistributorScreen(screen: Screen): Boolean = when (screen) {
    // The empty tab has no permission, so the navigator can always fall back to it.
    Screen.NewTab -> true
    Screen.Dashboard -> hasOptioPermission(OptioPermissions.DASHBOARD_VIEW)
    // The order list, the order editor and a single order share ORDERS_VIEW. The right to create
    // orders is checked only inside the screen, through canCreateOrders.
    Screen.Orders, Screen.NewOrder, is Screen.OrderDetails -> hasOptioPermission(OptioPermissions.ORDERS_VIEW)
    Screen.GoodsMovement -> hasOptioPermission(OptioPermissions.MOVEMENT_VIEW)
    Screen.Warehouse, Screen.Inventory -> hasOptioPermission(OptioPermissions.INVENTORY_VIEW)
    // Partners is not in the distribution menu but shares the counterparties permission, so a
    // partner tab opened in distribution passes this gate.
    Screen.Counterparties, Screen.TradePoints, Screen.Partners -> hasOptioPermission(OptioPermissions.COUNTERPARTIES_VIEW)
    Screen.Visits -> hasOptioPermission(OptioPermissions.VISITS_VIEW)
    Screen.Route -> hasOptioPermission(OptioPermissions.ROUTES_VIEW)
    Screen.Delivery, Screen.DeliveryMap -> hasOptioPermission(OptioPermissions.DELIVERY_VIEW)
    // The catalogue has its own check instead of a single permission.
    Screen.Catalog -> canOpenMobileDistributionCatalogue()
    Screen.Procurement -> hasOptioPermission(OptioPermissions.SUPPLIERS_VIEW)
    Screen.Employees -> hasOptioPermission(OptioPermissions.EMPLOYEES_VIEW)
    Screen.Administration -> canManageOrganizations()
    // The else branch covers the retail and manufacturer screens. For example, Screen.Sales or
    // Screen.RawMaterials answer false, so this gate refuses them.
    Screen.ReportBuilder -> hasOptioPermission(OptioPermissions.REPORTS_BUILDER_VIEW)
    else -> false
}

/** The screen of a menu id in the module's menu, or null for an id the menu does not hold. */
fun workspaceScreenFor(module: BusinessModule, menuId: String): Screen? =
    workspaceMenuEntries(module).firstOrNull { it.id == menuId }?.screen

/** The menu id whose screen is shown, so the sidebar can mark it; empty for a new tab. */
fun workspaceMenuIdFor(module: BusinessModule, screen: Screen): String =
    workspaceMenuEntries(module).firstOrNull { it.screen == screen }?.id.orEmpty()

/**
 * The first tab after sign-in: the dashboard, as TabNavigator starts, when the profile may open it,
 * otherwise the first screen of the menu it may open.
 */
fun workspaceStartScreen(module: BusinessModule, profile: UserProfile): Screen {
    // The filter keeps menu order, so allowed lists the permitted screens in sidebar order.
    val allowed = workspaceMenuEntries(module).filter { it.allowed(profile) }.map { it.screen }
    // For example, a retail profile with SALES_CREATE but no DASHBOARD_VIEW gets [Sales, …], so it
    // starts on Sales. A profile allowed nothing starts on an empty new tab.
    return if (Screen.Dashboard in allowed) Screen.Dashboard else allowed.firstOrNull() ?: Screen.NewTab
}

/**
 * This is composable because the icon painters are read in composition. The title and group
 * lambdas are invoked here, so the texts are read each time the menu is built. The click hands
 * back the id, not the screen, and workspaceScreenFor turns it back into a Screen.
 */
@Composable
fun workspaceMenuItems(
    module: BusinessModule,
    profile: UserProfile,
    onMenuItemClick: (String) -> Unit,
): List<MenuItem> = workspaceMenuEntries(module)
    .filter { it.allowed(profile) }
    .map { entry ->
        MenuItem(
            id = entry.id,
            title = entry.title(),
            icon = workspaceMenuIcon(entry.screen),
            group = entry.group?.invoke(),
            onClick = { onMenuItemClick(entry.id) },
        )
    }

/**
 * Icons are shared across modules. The else branch gives the inventory icon to Warehouse,
 * Inventory, Stocks, RawMaterials, FinishedProducts, Recipes, NewTab and OrderDetails.
 */
@Composable
private fun workspaceMenuIcon(screen: Screen): Painter = when (screen) {
    Screen.Dashboard -> dashboardIconPainter
    Screen.Orders, Screen.NewOrder, Screen.Sales, Screen.SalesHistory -> ordersIconPainter
    Screen.GoodsMovement, Screen.Procurement, Screen.Production -> goodsMVIconPainter
    Screen.Counterparties, Screen.TradePoints, Screen.Partners -> counterpartiesIconPainter
    Screen.Visits, Screen.Delivery, Screen.Route -> relocationIconPainter
    Screen.Catalog, Screen.Products, Screen.Finance, Screen.Reports, Screen.ReportBuilder -> promotionsIconPainter
    Screen.Employees, Screen.Access -> employeesIconPainter
    Screen.DeliveryMap, Screen.Administration, Screen.Integrations, Screen.Imports, Screen.Settings -> showScopePainter
    else -> inventoryIconPainter
}

/** A tab's title: its menu entry's title, the order number for an order, or the new-tab label. */
fun workspaceScreenTitle(module: BusinessModule, screen: Screen): String = when (screen) {
    // New tab, new order, order details, route and report builder are titled before any menu
    // lookup. No menu entry names NewOrder, OrderDetails or Route, and ReportBuilder keeps one
    // title in every module. Any other screen missing from the module's menu falls back to the
    // Counterparties text; Screen.Partners in distribution is one example.
    Screen.NewTab -> distributorText(DistributorText.NewTab)
    Screen.NewOrder -> OptioStrings.t(OptioStringKey.OrderCreateShortButton)
    is Screen.OrderDetails -> "${distributorText(DistributorText.OrderDetails)} ${screen.orderId}"
    Screen.Route -> distributorText(DistributorText.Route)
    Screen.ReportBuilder -> distributorText(DistributorText.ReportBuilder)
    else -> workspaceMenuEntries(module).firstOrNull { it.screen == screen }?.title?.invoke()
        ?: distributorText(DistributorText.Counterparties)
}

/** The open tabs as a row of TabItem with a new-tab button, and the selected tab's screen below. */
@Composable
fun WorkspaceTabs(
    navigator: TabNavigator,
    title: (Screen) -> String,
    content: @Composable (Screen) -> Unit,
) {
    // The colours are read once per composition and used by the new-tab button.
    val colors = optioColors()
    Column(Modifier.fillMaxSize()) {
        // The row scrolls sideways, so many open tabs keep their width instead of being squeezed.
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            // Tabs are addressed by position: the index is compared with selectedTabIndex and
            // passed to closeTab. canClose is false when only one tab is open, so this row never
            // closes the last one.
            navigator.openTabs.forEachIndexed { index, screen ->
                TabItem(
                    title = title(screen),
                    isSelected = index == navigator.selectedTabIndex,
                    canClose = navigator.openTabs.size > 1,
                    onClick = { navigator.navigate(screen, isControlPressed = false) },
                    onClose = { navigator.closeTab(index) },
                )
            }
            // A new tab shows the SelectSectionHint notice until a menu item replaces it.
            TextButton(onClick = { navigator.createNewTab() }) {
                Text("+", color = colors.textSecondary)
            }
        }
        // This indexes without a bounds check. It relies on TabNavigator keeping selectedTabIndex
        // inside openTabs.
        val screen = navigator.openTabs[navigator.selectedTabIndex]
        // The refresh key rebuilds the tab's content when the tab is replaced or refreshed.
        key(navigator.selectedTabIndex, navigator.selectedRefreshKey) {
            // The top padding separates the screen from the tab row.
            Box(Modifier.fillMaxSize().padding(top = 8.dp)) {
                content(screen)
            }
        }
    }
}

/**
 * Maps each screen to its root. A section whose screen has not come into the build yet shows the
 * "section in progress" text until its area joins its root here. The full-screen toggle of orders
 * and goods movement sets fullScreen to its screen (and back to null), which the frame reads.
 */
@Composable
fun WorkspaceScreenContent(
    screen: Screen,
    profile: UserProfile,
    fullScreen: MutableState<Screen?> = remember { mutableStateOf(null) },
    onOpen: (Screen) -> Unit = {},
) {
    // The module is compared with the enum constant's name, so profile.module must hold exactly
    // "RETAIL_OUTLET" or "MANUFACTURER". Any other value, null included, takes the distribution
    // branches below.
    val retail = profile.module == BusinessModule.RETAIL_OUTLET.name
    val manufacturer = profile.module == BusinessModule.MANUFACTURER.name
    // Data objects compare as themselves and OrderDetails compares by orderId. So only the one
    // screen stored in fullScreen reports full screen.
    val isFullScreen = fullScreen.value == screen
    // The first call stores this screen and the next one clears it. Another screen's toggle
    // replaces the stored screen.
    val onToggleFullScreen = { fullScreen.value = if (isFullScreen) null else screen }
    // Every Screen subclass has a branch here and there is no else. A new screen needs its own
    // branch to get a root.
    when (screen) {
        Screen.NewTab -> WorkspaceNotice(distributorText(DistributorText.SelectSectionHint))
        // Retail-only screens reach RetailOutletWorkspace with their retail menu id, found by the
        // reverse lookup. For example, Screen.Sales gives RetailScreen.SALES.id. Each of these
        // five screens has a retail entry, so the id is not empty.
        Screen.Sales, Screen.SalesHistory, Screen.Products, Screen.Stocks, Screen.Imports ->
            RetailOutletWorkspace(workspaceMenuIdFor(BusinessModule.RETAIL_OUTLET, screen), profile)
        // Each of these four screens has a manufacturer entry, so the reverse lookup finds its id.
        Screen.RawMaterials, Screen.FinishedProducts, Screen.Recipes, Screen.Production ->
            ManufacturerWorkspace(workspaceMenuIdFor(BusinessModule.MANUFACTURER, screen), profile)
        // Only retail is routed to its own workspace here. Distribution and manufacturer profiles
        // both open EmployeesScreen or AccessRolesScreen.
        Screen.Employees, Screen.Access ->
            if (retail) RetailOutletWorkspace(workspaceMenuIdFor(BusinessModule.RETAIL_OUTLET, screen), profile)
            else if (screen == Screen.Employees) EmployeesScreen() else AccessRolesScreen()
        // Warehouse is the one screen with a root in all three modules. Distribution gets
        // warehouse editing only with WAREHOUSES_MANAGE.
        Screen.Warehouse ->
            if (retail) RetailOutletWorkspace(workspaceMenuIdFor(BusinessModule.RETAIL_OUTLET, screen), profile)
            else if (manufacturer) ManufacturerWorkspace(workspaceMenuIdFor(BusinessModule.MANUFACTURER, screen), profile)
            else WarehouseWorkspaceScreen(canManageWarehouses = profile.hasOptioPermission(OptioPermissions.WAREHOUSES_MANAGE))
        // Distribution has no settings root, so it shows the section-in-progress notice.
        Screen.Settings ->
            if (retail) RetailOutletWorkspace(workspaceMenuIdFor(BusinessModule.RETAIL_OUTLET, screen), profile)
            else if (manufacturer) ManufacturerWorkspace(workspaceMenuIdFor(BusinessModule.MANUFACTURER, screen), profile)
            else WorkspaceNotice(distributorText(DistributorText.SectionInProgress))
        // Outside retail, a partner card's create-order action opens the orders screen in its
        // editor through onOpen.
        Screen.Partners ->
            if (retail) RetailOutletWorkspace(workspaceMenuIdFor(BusinessModule.RETAIL_OUTLET, screen), profile) else PartnersScreen(onCreateOrder = { onOpen(Screen.NewOrder) })
        Screen.Integrations ->
            if (retail) RetailOutletWorkspace(workspaceMenuIdFor(BusinessModule.RETAIL_OUTLET, screen), profile) else IntegrationCenterScreen()
        // Editing in the inventory screen depends on INVENTORY_MANAGE, while opening it needs only
        // INVENTORY_VIEW.
        Screen.Inventory -> InventoryScreen(canManageInventory = profile.hasOptioPermission(OptioPermissions.INVENTORY_MANAGE))
        // Counterparties and trade points share one root, and the flag chooses the trade-point
        // list.
        Screen.Counterparties, Screen.TradePoints -> PartnersScreen(tradePoints = screen == Screen.TradePoints, onCreateOrder = { onOpen(Screen.NewOrder) })
        // Visits and route share a root titled with the Visits text, and a missing username is
        // passed as an empty string.
        Screen.Visits, Screen.Route -> VisitsRoutesScreen(distributorText(DistributorText.Visits), profile.username.orEmpty())
        Screen.Delivery -> ForwarderDeliveryWorkspace(profile)
        // The delivery map is the delivery workspace limited to its status summary.
        Screen.DeliveryMap -> ForwarderDeliveryWorkspace(profile, statusSummaryOnly = true)
        Screen.Administration -> OrganizationAdministrationScreen()
        // The dashboard's organizations link opens Administration as another screen through
        // onOpen.
        Screen.Dashboard -> DesktopDashboardScreen(profile, onOpenOrganizations = { onOpen(Screen.Administration) })
        // NewOrder reuses the orders root. startInOrderEditor is true only for NewOrder, so Orders
        // opens on the list. Clicking an order opens a separate OrderDetails screen keyed by its
        // id.
        Screen.Orders, Screen.NewOrder -> DesktopOrdersScreen(
            onOrderClick = { onOpen(Screen.OrderDetails(it)) }, onToggleFullScreen = onToggleFullScreen, isFullScreen = isFullScreen, username = profile.username.orEmpty(),
            canCreateOrders = profile.hasOptioPermission(OptioPermissions.ORDERS_CREATE), canViewClientPayments = profile.hasOptioPermission(OptioPermissions.CLIENT_PAYMENTS_VIEW),
            startInOrderEditor = screen == Screen.NewOrder,
        )
        is Screen.OrderDetails -> OrderDetailsScreen(screen.orderId, onBack = { onOpen(Screen.Orders) })
        // Procurement's link to orders opens the Orders screen through onOpen.
        Screen.Procurement -> ProcurementWorkspace(profile, onOrders = { onOpen(Screen.Orders) })
        // Prices need their own permission. Stock is readable with either the order stock
        // permission or INVENTORY_VIEW.
        Screen.Catalog -> DistributionMobileCatalog(
            canReadPrices = profile.hasOptioPermission(OptioPermissions.ORDER_PRICES_READ),
            canReadStock = profile.hasOptioPermission(OptioPermissions.ORDER_STOCK_AVAILABILITY_READ) ||
                profile.hasOptioPermission(OptioPermissions.INVENTORY_VIEW),
        )
        // Retail reports open the ready reports with their default tabs, while Finance below
        // passes financeTabs to the same root.
        Screen.Reports -> ReadyReportsScreen(profile)
        Screen.ReportBuilder -> ReportBuilderScreen()
        // Goods movement gets each right as its own flag and shares the same full-screen toggle as
        // orders.
        Screen.GoodsMovement -> GoodsMovement(
            isFullScreen = isFullScreen, onToggleFullScreen = onToggleFullScreen, username = profile.username.orEmpty(),
            canManageInventory = profile.hasOptioPermission(OptioPermissions.INVENTORY_MANAGE),
            canManageWarehouses = profile.hasOptioPermission(OptioPermissions.WAREHOUSES_MANAGE),
            canCreateMovementDocuments = profile.hasOptioPermission(OptioPermissions.MOVEMENT_CREATE),
            canCreateOrders = profile.hasOptioPermission(OptioPermissions.ORDERS_CREATE),
            canViewClientPayments = profile.hasOptioPermission(OptioPermissions.CLIENT_PAYMENTS_VIEW),
        )
        Screen.Finance -> ReadyReportsScreen(profile, tabs = financeTabs)
    }
}

@Composable
fun WorkspaceNotice(text: String) {
    // The 24 dp padding keeps long notices off the edges while the text stays centred.
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        // The secondary colour and centred medium title style keep notices apart from real screen
        // content.
        Text(
            text = text,
            color = optioColors().textSecondary,
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center,
        )
    }
}
