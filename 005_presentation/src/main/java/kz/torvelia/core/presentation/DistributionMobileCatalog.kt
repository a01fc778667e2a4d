/*
 * Shows a searchable grid of active products. Prices for the chosen retail or wholesale list and
 * available stock are added only when the caller's permissions allow it. The main composable holds
 * the query, the price mode, a refresh counter and four nullable Result slots. These slots are
 * keyed by session, workspace generation and branch, so a change clears them back to null. Three
 * LaunchedEffect blocks then refill them, and they do nothing while there is no session or a
 * branch switch is in progress. The loaded products go through filterDistributionProducts and are
 * drawn with DistributionCatalogProductCard.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.drop
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.organization.formatTengeAmount
import kz.torvelia.core.operations.OperationPriceListMode
import kz.torvelia.core.operations.OperationProductDto
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.ProductPackagingDto
import kz.torvelia.core.operations.WorkspaceRefreshSignal
import kz.torvelia.core.theme.optioColors

/**
 * The flags only decide whether the price and stock requests run and whether their values reach
 * the cards; products and packagings always load when a session exists.
 */
@Composable
fun DistributionMobileCatalog(
    canReadPrices: Boolean,
    canReadStock: Boolean
) {
    val api = remember { OptioOperationsApi() }
    val workspace by OperationsBootstrapCache.state.collectAsState()
    val sessionState = OptioCoreSessionStore.snapshot.collectAsState()
    val session by sessionState
    // The query survives configuration changes but resets to empty when the user, organization or
    // workspace generation changes, because those values are the saveable keys.
    val queryState = rememberSaveable(session?.userId, session?.organizationId, workspace.generation) {
        mutableStateOf("")
    }
    val query by queryState
    // The counter restarts at 0 for each session or generation. Any value above 0 makes the
    // loaders pass forceRefresh = true. Each increment re-keys result, packaging, prices and stock
    // back to null, so the header shows "..." again until products return.
    val refreshState = remember(session, workspace.generation) { mutableIntStateOf(0) }
    val refresh by refreshState
    // Each workspace refresh signal after the start (a realtime change of the organization) counts
    // as a refresh.
    LaunchedEffect(refreshState) { WorkspaceRefreshSignal.events.drop(1).collect { refreshState.intValue += 1 } }
    // null means the request has not finished yet. isBranchSwitching is not a key here, so
    // starting a branch switch does not clear this value; the UI hides it through loaded instead.
    val resultState = remember(session, workspace.generation, refresh) {
        mutableStateOf<Result<List<OperationProductDto>>?>(null)
    }
    var result by resultState
    val packagingState = remember(session, workspace.generation, refresh) {
        mutableStateOf<Result<List<ProductPackagingDto>>?>(null)
    }
    var packaging by packagingState
    // The mode is stored as the enum name so rememberSaveable can save a plain String. It is not
    // keyed on the generation, so the selection survives workspace reloads for the same user and
    // organization.
    val priceModeState = rememberSaveable(session?.userId, session?.organizationId) {
        mutableStateOf(OperationPriceListMode.RETAIL.name)
    }
    val priceMode by priceModeState
    // A stored name that matches no entry falls back to RETAIL.
    val mode = OperationPriceListMode.entries.firstOrNull { it.name == priceMode }
        ?: OperationPriceListMode.RETAIL
    // A blank active branch id becomes null, and null means the stock loader applies no branch
    // filter.
    val branchId = workspace.data?.activeBranchId?.takeIf(String::isNotBlank)
    val pricesState = remember(session, workspace.generation, branchId, mode, refresh, canReadPrices) {
        mutableStateOf<Result<Map<String, Long>>?>(null)
    }
    var prices by pricesState
    val stockState = remember(session, workspace.generation, branchId, refresh, canReadStock) {
        mutableStateOf<Result<Map<String, Double>>?>(null)
    }
    var stock by stockState
    // Changing any key cancels the running block and starts a new one. The result and packaging
    // slots share the session, generation and refresh keys, so they are cleared at the same
    // moments this effect restarts.
    LaunchedEffect(session, workspace.generation, refresh, workspace.isBranchSwitching) {
        if (session != null && !workspace.isBranchSwitching) {
            // Both requests start together under one scope and run in parallel. The block waits
            // for both before returning, and products are assigned first.
            coroutineScope {
                val productsRequest = async { api.listProducts(forceRefresh = refresh > 0) }
                val packagingRequest = async { api.listProductPackagings(forceRefresh = refresh > 0) }
                result = productsRequest.await()
                packaging = packagingRequest.await()
            }
        }
    }
    LaunchedEffect(session, workspace.generation, branchId, mode, refresh, canReadPrices, workspace.isBranchSwitching) {
        if (canReadPrices && session != null && !workspace.isBranchSwitching) {
            val result = api.getPriceList(mode, branchId)
            // A change of key during the request cancels this coroutine. This check stops a stale
            // answer for an old branch or mode from being written into the new slot.
            currentCoroutineContext().ensureActive()
            // Only the price column for the selected mode is used, and rows without that price are
            // dropped. For example, in WHOLESALE a row with only a retail price is absent from the
            // map, so its card shows no price. If an id appears twice, toMap keeps the last row.
            prices = result.map { list ->
                list.rows.mapNotNull { row ->
                    (if (mode == OperationPriceListMode.RETAIL) {
                        row.retailPriceTenge
                    } else {
                        row.wholesalePriceTenge
                    })?.let { row.id to it }
                }.toMap()
            }
        }
    }
    LaunchedEffect(session, workspace.generation, branchId, refresh, canReadStock, workspace.isBranchSwitching) {
        if (canReadStock && session != null && !workspace.isBranchSwitching) {
            // Balances are requested for every branch and filtered here. With branch B1 active, a
            // product holding 2.0 in B1 and 3.5 in B2 maps to 2.0. With no branch, its quantities
            // are summed to 5.5.
            val result = api.listStockBalances(null, null, refresh > 0)
            currentCoroutineContext().ensureActive()
            stock = result.map { list ->
                list.filter { branchId == null || it.branchId == branchId }
                    .groupBy { it.productId }
                    .mapValues { (_, rows) -> rows.sumOf { it.availableQuantity } }
            }
        }
    }
    // Before products arrive, or when their request fails, the cached workspace.products are
    // shown. Without a session, or during a branch switch, the list is empty.
    val loaded = if (session == null || workspace.isBranchSwitching) emptyList() else {
        result?.getOrNull() ?: workspace.products
    }
    // Only active packagings are kept, grouped by product id. A pending or failed request gives an
    // empty map, so searches by packaging label or barcode find nothing until it succeeds.
    val packagesByProduct = remember(packaging) {
        packaging?.getOrNull().orEmpty().filter { it.active }.groupBy { it.productId }
    }
    // The filtering and sorting run again only when the loaded list, the query or the packaging
    // map changes.
    val products = remember(loaded, query, packagesByProduct) {
        filterDistributionProducts(loaded, query, packagesByProduct)
    }
    // Without a session this stays false, so the count pill shows 0 rather than "...".
    val loading = session != null && (result == null || workspace.isBranchSwitching)
    val colors = optioColors()
    val focusManager = LocalFocusManager.current
    Box(
        modifier = Modifier.fillMaxSize().background(colors.appBackground),
        contentAlignment = Alignment.TopCenter
    ) {
        // The grid fits as many columns of at least 270dp as the width allows and is capped at
        // 1000dp, centred by the surrounding Box.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(270.dp),
            modifier = Modifier.widthIn(max = 1000.dp).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The header spans every column, so it always sits alone in the first row above the
            // cards.
            item(span = { GridItemSpan(maxLineSpan) }) {
                DistributionMobileCatalogItemContent(
                    loading, products, focusManager, queryState, canReadPrices, api, canReadStock, loaded, colors, refreshState,
                    mode, priceModeState, sessionState, pricesState, stockState, resultState, packagingState,
                )(this)
            }
            // Cards are hidden during a branch switch even though products is already empty then,
            // because loaded is empty.
            if (!workspace.isBranchSwitching) {
                // LazyVerticalGrid requires unique keys, so product ids in the list must not
                // repeat.
                items(products, key = { it.id }) { product ->
                    DistributionCatalogProductCard(
                        product = product,
                        packages = packagesByProduct[product.id].orEmpty(),
                        unitPrice = if (canReadPrices) {
                            prices?.getOrNull()?.get(product.id)
                        } else {
                            null
                        },
                        availableStock = if (canReadStock) {
                            stock?.getOrNull()?.get(product.id)
                        } else {
                            null
                        }
                    )
                }
            }
        }
    }
}

/**
 * Draws one product card from values already resolved by the caller. A null price or stock omits
 * that part of the card, and each given packaging adds one line.
 */
@Composable
fun DistributionCatalogProductCard(
    product: OperationProductDto,
    packages: List<ProductPackagingDto>,
    unitPrice: Long? = null,
    availableStock: Double? = null
) {
    val colors = optioColors()
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.border)
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The SKU falls back to the barcode when it is blank, and blank parts are dropped. For
            // example, category "Drinks", an empty SKU and barcode "X1" give "Drinks · X1"; if all
            // are blank, the line is not shown.
            val code = listOf(product.category, product.sku.ifBlank { product.barcode })
                .filter(String::isNotBlank).joinToString(" · ")
            if (code.isNotBlank()) Text(
                code,
                color = colors.textSecondary,
                style = MaterialTheme.typography.labelMedium
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    product.name,
                    modifier = Modifier.weight(1f),
                    color = colors.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium
                )
                unitPrice?.let {
                    Text(
                        formatTengeAmount(it),
                        color = colors.accent,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
            }
            availableStock?.let {
                // Whole quantities lose the decimal, so 5.0 shows as "5" while 2.5 stays "2.5".
                val quantity = if (it % 1.0 == 0.0) it.toLong().toString() else it.toString()
                // The pill uses the success colour only for a positive quantity; zero or a
                // negative balance uses the secondary text colour.
                DistributionStatusPill(
                    localizedUiText(
                        "Доступно {qty}",
                        "Қолжетімді {qty}",
                        "{qty} available",
                        "{qty} mevcut",
                        "qty" to "$quantity ${product.unit}"
                    ),
                    if (it > 0.0) colors.success else colors.textSecondary
                )
            }
            if (product.packageName.isNotBlank()) Text(
                localizedUiText(
                    "Упаковка: {package}",
                    "Қаптама: {package}",
                    "Package: {package}",
                    "Ambalaj: {package}",
                    "package" to product.packageName
                ),
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodySmall
            )
            // Each line reads label × factor and unit, followed by " · barcode" only when that
            // barcode is non-blank, e.g. "Box × 12 pcs".
            packages.forEach {
                Text(
                    "${it.label} × ${it.baseFactor} ${product.unit}${it.barcode?.takeIf { code -> code.isNotBlank() }?.let { code -> " · $code" }.orEmpty()}",
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * Every mode other than RETAIL is labelled as wholesale.
 */
internal fun cataloguePriceModeLabel(mode: OperationPriceListMode): String =
    if (mode == OperationPriceListMode.RETAIL) {
        localizedUiText("Розница", "Бөлшек", "Retail", "Perakende")
    } else {
        localizedUiText("Опт", "Көтерме", "Wholesale", "Toptan")
    }

internal fun distributionCatalogTitle() = localizedUiText("Каталог", "Каталог", "Catalogue", "Katalog")

internal fun distributionRetryLabel() = localizedUiText("Повторить", "Қайталау", "Retry", "Yeniden dene")

/**
 * Inactive products are always removed. An empty or whitespace-only query returns the active
 * products in their original order; otherwise a product stays when its own text fields or one of
 * its packagings match.
 */
internal fun filterDistributionProducts(
    products: List<OperationProductDto>,
    query: String,
    packagesByProduct: Map<String, List<ProductPackagingDto>>
): List<OperationProductDto> {
    val term = query.trim()
    val active = products.filter(OperationProductDto::isActive)
    if (term.isEmpty()) return active
    // Exact barcode/SKU matches are listed first
    fun exact(product: OperationProductDto) =
        product.barcode == term ||
            product.sku.equals(term, ignoreCase = true) ||
            packagesByProduct[product.id].orEmpty().any { it.barcode == term }
    // Every field is matched as a case-insensitive substring. The sort is stable and true ranks
    // above false, so exact matches move to the top and both groups keep their input order. For
    // example, with the query "abc", a product whose SKU is "ABC" comes before one named "Abc
    // cola".
    return active.filter { product ->
        listOf(
            product.name,
            product.sku,
            product.barcode,
            product.brand,
            product.category,
            product.packageName
        ).any { it.contains(term, ignoreCase = true) } ||
            packagesByProduct[product.id].orEmpty().any {
                // A packaging with a null barcode can still match through its label.
                it.label.contains(
                    term,
                    ignoreCase = true
                ) || it.barcode?.contains(term, ignoreCase = true) == true
            }
    }.sortedByDescending(::exact)
}
