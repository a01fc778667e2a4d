/*
 * Root of the retail outlet workspace (BusinessModule.RETAIL_OUTLET): one menu id of RetailScreen
 * shows one section. The root owns the workspace state the retail pieces share (catalogue of the
 * active warehouse, sales, fast buttons, cashier shift, the messages) and keeps it current with
 * retailOutletWorkspaceRefresh. Sections: sales (POS), salesHistory, products, stocks and
 * warehouse, partners (suppliers), employees and access, settings (receipt printer). The other ids
 * (administration, dashboard, orders, finance, reports, integrations, imports) belong to other
 * areas' roots.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Job
import kz.torvelia.core.access.OptioPermissions
import kz.torvelia.core.access.canViewFinanceReports
import kz.torvelia.core.access.hasOptioPermission
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.operations.OperationCashierShiftDto
import kz.torvelia.core.operations.OperationSalesFastButtonDto
import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.main_utils.admin.OwnImportCenterScreen
import kz.torvelia.core.main_utils.integrations.IntegrationCenterScreen
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.utils.model.data.UserProfile

/** The retail capabilities of a profile, one flag per permission the retail screens consult. */
fun UserProfile.retailAccess(): RetailAccess = RetailAccess(
    canSell = hasOptioPermission(OptioPermissions.SALES_CREATE),
    canViewSales = hasOptioPermission(OptioPermissions.SALES_VIEW),
    canViewStocks = hasOptioPermission(OptioPermissions.INVENTORY_VIEW),
    canManageInventory = hasOptioPermission(OptioPermissions.INVENTORY_MANAGE),
    canViewSuppliers = hasOptioPermission(OptioPermissions.SUPPLIERS_VIEW),
    canManageSuppliers = hasOptioPermission(OptioPermissions.SUPPLIERS_MANAGE),
    canManageEmployees = hasOptioPermission(OptioPermissions.EMPLOYEES_MANAGE),
    canManageSettings = hasOptioPermission(OptioPermissions.SETTINGS_MANAGE),
    canManageIntegrations = hasOptioPermission(OptioPermissions.INTEGRATIONS_MANAGE),
    canViewFinance = canViewFinanceReports(),
    canViewReports = hasOptioPermission(OptioPermissions.REPORTS_VIEW),
    canReturnSales = hasOptioPermission(OptioPermissions.SALES_CREATE) && hasOptioPermission(OptioPermissions.SALES_VIEW),
)

/** The workspace state the loaders write and the sections read. */
internal class RetailWorkspaceState {
    val productsLoadGeneration = mutableStateOf(0L)
    val productsLoadJob = mutableStateOf<Job?>(null)
    val selectedBranchName = mutableStateOf("")
    // The banner's Retry button calls whatever lambda this holds. It starts as a no-op, so Retry
    // does nothing until the products or sales loader that receives it stores something else.
    val retryRetailData: MutableState<() -> Unit> = mutableStateOf({})
    // Products and sales start in loading state, so their sections count as loading before the
    // first refresh has run. The shift starts out not loading.
    val productsLoading = mutableStateOf(true)
    // Handed to the products loader together with warehouses, activeWarehouse and products, so
    // these four pieces of warehouse state travel as one set.
    val requestedWarehouseId = mutableStateOf<String?>(null)
    val warehouses = mutableStateOf<List<OperationWarehouseDto>>(emptyList())
    // The shift loader also receives this, so the products load and the shift load share the same
    // active warehouse.
    val activeWarehouse = mutableStateOf<OperationWarehouseDto?>(null)
    // A snapshot list, so sections recompose when items change in place and not only when the
    // whole list is replaced.
    val products: SnapshotStateList<RetailProduct> = mutableStateListOf()
    // An empty or blank message hides the banner, and the banner's Close button resets it to "".
    val message = mutableStateOf("")
    val saleSubmitting = mutableStateOf(false)
    val stockReplenishing = mutableStateOf(false)
    val salesLoadGeneration = mutableStateOf(0L)
    val salesLoadJob = mutableStateOf<Job?>(null)
    val salesLoading = mutableStateOf(true)
    val sales: SnapshotStateList<RetailSale> = mutableStateListOf()
    val fastButtonsLoadGeneration = mutableStateOf(0L)
    val fastButtonsLoadJob = mutableStateOf<Job?>(null)
    val fastButtons: SnapshotStateList<OperationSalesFastButtonDto> = mutableStateListOf()
    val shiftLoadGeneration = mutableStateOf(0L)
    val shiftLoading = mutableStateOf(false)
    val shiftLoadJob = mutableStateOf<Job?>(null)
    val shift = mutableStateOf<OperationCashierShiftDto?>(null)
    // Passed to the shift loader together with shift, as a separate flag beside the shift value
    // itself.
    val shiftConfirmed = mutableStateOf(false)
    // Created with each new state, so a branch change also drops any snackbar that is still
    // showing.
    val snackbar = SnackbarHostState()
}

/**
 * One section of the retail outlet workspace, chosen by its RetailScreen menu id. The state lives
 * as long as the section is shown and is rebuilt when the branch context changes.
 */
@Composable
fun RetailOutletWorkspace(menuId: String, profile: UserProfile) {
    // Recomputed only when a different profile arrives, not on every recomposition.
    val access = remember(profile) { profile.retailAccess() }
    // Has no key, so one API instance survives branch changes for as long as this composable stays
    // in composition.
    val api = remember { OptioOperationsApi() }
    // Coroutines that the loaders and reloads start in this scope are cancelled when the workspace
    // leaves composition.
    val scope = rememberCoroutineScope()
    // Joins organization, branch and phone with "|", for example "A|B|C". A null part is written
    // as "null", and changing any of the three parts counts as a new branch context.
    val branchContextKey = "${profile.organizationId}|${profile.branchId}|${profile.phone}"
    // Loaders receive both the key captured when they start and this value, which always holds the
    // latest key.
    val latestBranchContext = rememberUpdatedState(branchContextKey)
    // Shares its key with the effect below, so a new branch context first gets fresh state and
    // then the effect refreshes that fresh state.
    val state = remember(branchContextKey) { RetailWorkspaceState() }
    // Runs when the workspace enters composition and again after each key change. Compose cancels
    // the previous run of the effect first.
    LaunchedEffect(branchContextKey) {
        // Every state piece is passed one by one, so the argument order must match the parameter
        // order of retailOutletWorkspaceRefresh.
        retailOutletWorkspaceRefresh(
            access, scope, branchContextKey, state.productsLoadGeneration, state.productsLoadJob, state.selectedBranchName,
            state.retryRetailData, state.productsLoading, api, profile, latestBranchContext, state.requestedWarehouseId,
            state.warehouses, state.activeWarehouse, state.products, state.message, state.saleSubmitting, state.stockReplenishing,
            state.salesLoadGeneration, state.salesLoadJob, state.salesLoading, state.sales, state.fastButtonsLoadGeneration,
            state.fastButtonsLoadJob, state.fastButtons, state.shiftLoadGeneration, state.shiftLoading, state.shiftLoadJob,
            state.shift, state.shiftConfirmed,
        )
    }
    // Built on every recomposition. It only wraps values that are already remembered above.
    val context = RetailSectionContext(menuId, profile, access, api, scope, branchContextKey, latestBranchContext, state)
    Column(Modifier.fillMaxSize()) {
        // The retry lambda is read here, so the banner uses whatever the loaders stored at this
        // recomposition.
        RetailMessageBanner(state.message, state.retryRetailData.value)
        // The weight gives the section all the height left between the banner and the snackbar
        // host.
        Column(Modifier.weight(1f).fillMaxWidth()) {
            // Some ids share a section ("stocks" and "warehouse", "employees" and "access"). An id
            // not listed here is shown as its raw text.
            when (menuId) {
                "sales" -> RetailPosSection(context)
                "salesHistory" -> RetailSalesHistorySection(context)
                "products" -> RetailProductsSection(context)
                "stocks", "warehouse" -> RetailStocksSection(context)
                "partners" -> RetailSuppliersSection(context)
                "employees", "access" -> RetailEmployeesSection(context)
                "settings" -> RetailSettingsSection()
                "integrations" -> IntegrationCenterScreen()
                "imports" -> OwnImportCenterScreen(profile.organizationId.orEmpty())
                else -> Text(menuId, Modifier.padding(24.dp), color = retailTextSecondary())
            }
        }
        // Sits below the section, so snackbars never cover the banner.
        SnackbarHost(state.snackbar)
    }
}

/** What every section gets from the root. */
internal class RetailSectionContext(
    val menuId: String,
    val profile: UserProfile,
    val access: RetailAccess,
    val api: OptioOperationsApi,
    val scope: kotlinx.coroutines.CoroutineScope,
    val branchContextKey: String,
    val latestBranchContext: androidx.compose.runtime.State<String>,
    val state: RetailWorkspaceState,
) {
    /**
     * Each reload passes silent = true along with the same state pieces that the root refresh
     * passes for that data.
     */
    fun reloadProducts() = loadRetailProducts(
        scope, branchContextKey, state.productsLoadGeneration, state.productsLoadJob, state.selectedBranchName, state.retryRetailData,
        state.productsLoading, api, profile, latestBranchContext, state.requestedWarehouseId, state.warehouses, state.activeWarehouse,
        state.products, state.message, silent = true,
    )

    fun reloadSales() = loadRetailSales(
        scope, branchContextKey, state.salesLoadGeneration, state.salesLoadJob, state.retryRetailData, state.salesLoading, api,
        latestBranchContext, state.sales, state.message, silent = true,
    )

    /**
     * Uses the activeWarehouse state that the products load also receives.
     */
    fun reloadShift() = loadCurrentCashierShift(
        scope, branchContextKey, state.shiftLoadGeneration, access, state.shiftLoading, state.shiftLoadJob, state.activeWarehouse,
        state.shift, state.shiftConfirmed, api, latestBranchContext, silent = true,
    )
}

/** The workspace message with its feedback kind; a failed load offers its retry. */
@Composable
private fun RetailMessageBanner(message: MutableState<String>, retry: () -> Unit) {
    // Reads the state directly, so any writer to message updates the banner.
    val text = message.value
    if (text.isBlank()) return
    // The feedback kind is taken from the message text itself, not stored beside it.
    val kind = retailFeedbackKind(text)
    // For example, an ERROR message gets the danger tint, and a finished sale or shift gets the
    // success tint. Every other kind gets the accent.
    val tint = when (kind) {
        RetailFeedbackKind.ERROR -> retailDanger()
        RetailFeedbackKind.SALE_COMPLETE, RetailFeedbackKind.SHIFT_COMPLETE -> retailSuccess()
        else -> retailAccent()
    }
    // The outer 8 dp padding comes before the background, so it acts as a margin. The inner 10 dp
    // pads the text inside the 10% tint.
    Row(
        Modifier.fillMaxWidth().padding(8.dp).background(tint.copy(alpha = 0.1f), RoundedCornerShape(8.dp)).padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight pushes the buttons to the end of the row and lets long messages wrap.
        Column(Modifier.weight(1f)) {
            // The kind's title sits above the message as a small label in the same tint.
            Text(kind.title, color = tint, fontSize = 11.sp, style = MaterialTheme.typography.labelMedium)
            Text(text, color = retailTextPrimary())
        }
        // Only errors offer Retry. Retrying does not clear the message here.
        if (kind == RetailFeedbackKind.ERROR) TextButton(onClick = retry) { Text(retailUiText(RetailUiText.Retry)) }
        // Clearing the text hides the banner on the next recomposition.
        TextButton(onClick = { message.value = "" }) { Text(retailUiText(RetailUiText.Close)) }
    }
}

/** The receipt printer's settings where this computer has one (macOS); elsewhere the note that it has none. */
@Composable
private fun RetailSettingsSection() {
    // Looked up once while the section is shown. A null result means this computer has no receipt
    // printer.
    val printer = remember { platformReceiptPrinter() }
    if (printer != null) {
        RetailReceiptPrinterSettings(printer)
    } else {
        Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Texts are given in Russian, Kazakh, English and Turkish, in that order.
            Text(
                localizedUiText("Принтер чеков", "Чек принтері", "Receipt printer", "Fiş yazıcısı"),
                style = MaterialTheme.typography.titleMedium,
                color = retailTextPrimary(),
            )
            // Explains why there are no settings here, instead of showing an empty form.
            Text(
                localizedUiText(
                    "На этом компьютере нет принтера чеков: термопринтер TSPL по USB подключается на macOS.",
                    "Бұл компьютерде чек принтері жоқ: TSPL термопринтері USB арқылы macOS-та қосылады.",
                    "This computer has no receipt printer: the USB TSPL thermal printer works on macOS.",
                    "Bu bilgisayarda fiş yazıcısı yok: USB TSPL termal yazıcı macOS'ta çalışır.",
                ),
                color = retailTextSecondary(),
            )
        }
    }
}
