/*
 * The small pieces the manufacturing card, posting editor, item dialog and save actions call: MfgText
 * labels, the card frame, tab and warehouse chips, the period field labels, number helpers, the workspace
 * refresh, the recipe request and refreshManufacturerData, which reloads every list the
 * manufacturer workspace shows into its state holders.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kz.torvelia.core.i18n.OptioLanguage
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.operations.ManufacturingWorkspace
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OperationProductionRecipeItemDto
import kz.torvelia.core.operations.OperationStockBalanceDto
import kz.torvelia.core.operations.OperationUpsertProductionRecipeRequest
import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.theme.OptioThemeColors
import kz.torvelia.core.theme.optioColors
import java.time.LocalDate

internal fun MfgText.label(): String = when (OptioStrings.currentLanguage) {
    OptioLanguage.Ru -> ru
    OptioLanguage.Kk -> kk
    OptioLanguage.En -> en
    OptioLanguage.Tr -> tr
}

@JvmName("mfgTextLabel")
internal fun label(text: MfgText): String = text.label()

/** "1 234,5" → "1234.5": the decimal text the manufacturing requests carry. */
internal fun decimal(text: String): String = text.trim().replace(" ", "").replace(',', '.')

internal fun Double.toCleanString(): String = if (this % 1.0 == 0.0) toLong().toString() else toString()

@Composable
internal fun MfgCard(content: @Composable ColumnScope.() -> Unit) {
    val colors = optioColors()
    Column(
        Modifier.fillMaxWidth().background(colors.card, RoundedCornerShape(12.dp))
            .border(1.dp, colors.border, RoundedCornerShape(12.dp)).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = content,
    )
}

@Composable
internal fun MfgInput(label: String, value: String, enabled: Boolean, numeric: Boolean = false, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        enabled = enabled,
        singleLine = true,
        keyboardOptions = if (numeric) KeyboardOptions(keyboardType = KeyboardType.Decimal) else KeyboardOptions.Default,
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
internal fun FlowRowScope.TabChips(desktop: Boolean, tab: MutableState<MfgTab>) {
    MfgTab.entries.forEach { entry ->
        FilterChip(selected = tab.value == entry, onClick = { tab.value = entry }, label = { Text(entry.text.label()) })
    }
}

@Composable
internal fun FiltersToggleLabel(workspace: MutableState<ManufacturingWorkspace>, warehouse: MutableState<String>) {
    Text("${MfgText.Filters.label()} · ${workspace.value.warehouses.firstOrNull { it.id == warehouse.value }?.name ?: MfgText.All.label()}")
}

/** "All" plus one chip per warehouse; the choice filters the jobs of the next refresh. */
@Composable
internal fun FlowRowScope.WarehouseChips(
    warehouse: MutableState<String>,
    loading: MutableState<Boolean>,
    workspace: MutableState<ManufacturingWorkspace>,
) {
    FilterChip(selected = warehouse.value.isEmpty(), onClick = { warehouse.value = "" }, enabled = !loading.value, label = { Text(MfgText.All.label()) })
    workspace.value.warehouses.forEach { item ->
        FilterChip(selected = warehouse.value == item.id, onClick = { warehouse.value = item.id }, enabled = !loading.value, label = { Text(item.name) })
    }
}

@Composable internal fun ManufacturingWorkspaceFromLabel() = Text(MfgText.From.label())
@Composable internal fun ManufacturingWorkspaceToLabel() = Text(MfgText.To.label())
@Composable internal fun ManufacturingWorkspaceRefreshLabel(loading: MutableState<Boolean>) =
    Text(if (loading.value) manufacturerText(ManufacturerText.LoadingProductionData) else MfgText.Apply.label())
@Composable internal fun ReloadLabel() = Text(manufacturerText(ManufacturerText.RetryLoading))
@Composable internal fun NewRecipeButtonLabel() = Text(MfgText.NewRecipe.label())
@Composable internal fun PlanButtonLabel() = Text(MfgText.NewPlan.label())

@Composable
internal fun ToggleActiveLabel(item: ManufacturerItem, colors: OptioThemeColors, pending: Boolean) {
    Text(
        when {
            pending -> manufacturerText(ManufacturerText.Confirm)
            item.isActive -> manufacturerText(ManufacturerText.Archive)
            else -> manufacturerText(ManufacturerText.Restore)
        },
        color = if (item.isActive) colors.danger else colors.accent,
    )
}

/**
 * Loads the workspace of the period (today, from, to) and keeps the jobs of the chosen warehouse;
 * a failure leaves the loaded workspace and shows its message.
 */
internal fun refreshWorkspace(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    loadError: MutableState<String?>,
    load: suspend (String, String, String) -> Result<ManufacturingWorkspace>,
    warehouse: MutableState<String>,
    from: MutableState<String>,
    to: MutableState<String>,
    workspace: MutableState<in ManufacturingWorkspace>,
) {
    loading.value = true
    loadError.value = null
    val warehouseId = warehouse.value
    scope.launch {
        try {
            load(LocalDate.now().toString(), from.value.trim(), to.value.trim()).fold(
                onSuccess = { loaded ->
                    workspace.value = loaded.copy(jobs = loaded.jobs.filter { warehouseId.isEmpty() || it.warehouseId == warehouseId })
                },
                onFailure = { loadError.value = manufacturerText(ManufacturerText.Error, "message" to it.message.orEmpty()) },
            )
        } finally {
            loading.value = false
        }
    }
}

/** Every line needs a stored raw material; the output product is the recipe's stored finished product. */
internal fun ProductionRecipe.toUpsertProductionRecipeRequest(products: List<ManufacturerItem>): OperationUpsertProductionRecipeRequest =
    OperationUpsertProductionRecipeRequest(
        id = id,
        name = name,
        outputProductId = outputProductId ?: products.firstOrNull { it.sku == outputSku }?.id.orEmpty(),
        outputQuantity = outputQuantity,
        items = lines.map { line ->
            OperationProductionRecipeItemDto(
                rawProductId = line.materialProductId ?: products.firstOrNull { it.sku == line.materialSku }?.id.orEmpty(),
                rawProductName = line.materialName,
                quantity = line.quantity,
                unit = line.unit,
            )
        },
    )

/** A stored product as a manufacturer item: its SKU prefix tells raw material from finished product. */
internal fun manufacturerItemOf(product: kz.torvelia.core.operations.OperationProductDto, balances: List<OperationStockBalanceDto>?): ManufacturerItem =
    ManufacturerItem(
        id = product.id,
        name = product.name,
        sku = product.sku,
        barcode = product.barcode,
        unit = product.unit,
        kind = if (product.sku.startsWith(ManufacturerItemKind.RAW.skuPrefix)) ManufacturerItemKind.RAW else ManufacturerItemKind.FINISHED,
        stock = balances?.filter { it.productId == product.id }?.sumOf { it.quantity },
        purchasePriceTenge = product.purchasePriceTenge,
        salePriceTenge = product.salePriceTenge,
        isActive = product.isActive,
        source = product,
    )

/**
 * Reloads products, stock, documents, warehouses and the manufacturing workspace (its newest
 * recipe revisions become the production recipes) into the holders, one job at a time: a new call
 * cancels the one still running. A list the profile may not see stays empty and counts as loaded.
 */
internal fun refreshManufacturerData(
    scope: CoroutineScope,
    refreshJob: MutableState<Job?>,
    canViewInventory: Boolean,
    api: OptioOperationsApi,
    canViewMovements: Boolean,
    canUseProduction: Boolean,
    productionSectionVisible: Boolean,
    dataLoading: MutableState<Boolean>,
    completedProductionCount: MutableState<in Int>,
    productionBalances: MutableState<List<OperationStockBalanceDto>>,
    productsLoaded: MutableState<Boolean>,
    documentsLoaded: MutableState<Boolean>,
    recipesLoaded: MutableState<Boolean>,
    warehousesLoaded: MutableState<Boolean>,
    warehouses: MutableState<List<OperationWarehouseDto>>,
    products: MutableState<List<ManufacturerItem>>,
    message: MutableState<in String>,
    documents: MutableState<List<OperationMovementDocumentDto>>,
    managedWorkspace: MutableState<in Result<ManufacturingWorkspace>>,
    recipes: SnapshotStateList<ProductionRecipe>,
) {
    refreshJob.value?.cancel()
    dataLoading.value = true
    refreshJob.value = scope.launch {
        val failed = mutableListOf<String>()
        try {
            val balances = if (canViewInventory) api.listStockBalances(forceRefresh = true).onFailure { failed += manufacturerText(ManufacturerText.MissingStock) }.getOrNull() else emptyList()
            balances?.let { productionBalances.value = it }
            if (canViewInventory) {
                api.listProducts(includeInactive = true, forceRefresh = true)
                    .onSuccess { list -> products.value = list.map { manufacturerItemOf(it, balances) } }
                    .onFailure { failed += manufacturerText(ManufacturerText.MissingProducts) }
            }
            productsLoaded.value = true
            if (canViewMovements) {
                api.listMovementDocuments(limit = 50, forceRefresh = true).onSuccess { documents.value = it }
                    .onFailure { failed += manufacturerText(ManufacturerText.MissingDocuments) }
            }
            documentsLoaded.value = true
            api.listWarehouses(forceRefresh = true).onSuccess { warehouses.value = it }.onFailure { failed += manufacturerText(ManufacturerText.MissingWarehouses) }
            warehousesLoaded.value = true
            if (canUseProduction || productionSectionVisible) {
                val today = LocalDate.now().toString()
                val loaded = api.manufacturingWorkspace(today, "", "")
                managedWorkspace.value = loaded
                loaded.onSuccess { workspace ->
                    completedProductionCount.value = workspace.postedCount
                    val latest = workspace.recipes.groupBy { it.recipeId }.values.map { versions -> versions.maxBy { it.revision } }
                    recipes.clear()
                    recipes.addAll(latest.map { recipe ->
                        ProductionRecipe(
                            id = recipe.recipeId,
                            name = recipe.title,
                            outputSku = products.value.firstOrNull { it.id == recipe.outputProductId }?.sku.orEmpty(),
                            outputName = recipe.outputName,
                            outputQuantity = recipe.outputQuantity.toDoubleOrNull() ?: 0.0,
                            outputUnit = recipe.outputUnit,
                            lines = recipe.materials.map { m ->
                                RecipeLine(
                                    products.value.firstOrNull { it.id == m.productId }?.sku.orEmpty(), m.name,
                                    m.quantity.toDoubleOrNull() ?: 0.0, m.unit, m.productId,
                                )
                            },
                            outputProductId = recipe.outputProductId,
                        )
                    })
                }.onFailure { failed += manufacturerText(ManufacturerText.MissingRecipes) }
            }
            recipesLoaded.value = true
            if (failed.isNotEmpty()) {
                message.value = manufacturerText(ManufacturerText.Error, "message" to failed.joinToString())
            }
        } finally {
            dataLoading.value = false
        }
    }
}
