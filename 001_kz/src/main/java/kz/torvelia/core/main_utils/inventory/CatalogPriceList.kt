/*
 * Loads a price list for a chosen price mode, branch, product query and category, shows its rows
 * with a selection, and exports them as files or through PDF actions. The button opens a dialog
 * that owns the filter state. The dialog wraps PriceListResults in a key on the filters, so every
 * filter change throws the results away and starts a fresh load with empty prices and no error.
 * The results send the received categories and the selection back up through callbacks. That way
 * the category menu and the selection outlive each reload but reset when the branch or mode
 * changes.
 */
package kz.torvelia.core.main_utils.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kz.torvelia.core.export.DocumentPdfAction
import kz.torvelia.core.export.rememberDocumentPdfHandler
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.AdaptiveFormAlert
import kz.torvelia.core.operations.OperationPriceListDto
import kz.torvelia.core.operations.OperationPriceListFileFormat
import kz.torvelia.core.operations.OperationPriceListLineDto
import kz.torvelia.core.operations.OperationPriceListMode
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OperationsBootstrapCacheState
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi

@Composable
fun CatalogPriceListButton(api: OptioOperationsApi, enableNativePdfActions: Boolean = false) {
    val session by OptioCoreSessionStore.snapshot.collectAsState()
    val workspace by OperationsBootstrapCache.state.collectAsState()
    val active = session
    val generation = workspace.generation
    // The remember keys close the dialog whenever the session snapshot or the cache generation
    // changes, so it never stays open against stale workspace data.
    var open by remember(active, generation) { mutableStateOf(false) }
    val title = localizedUiText(
        "Прайс-лист",
        "Баға тізімі",
        "Price list",
        "Fiyat listesi",
    )
    OutlinedButton(onClick = { open = true }, enabled = session != null) { Text(title) }
    // The key discards all of the dialog's remembered filter state when the session or generation
    // changes, so a reopened dialog starts again from the workspace's active branch.
    if (open) key(session, workspace.generation) {
        CatalogPriceListDialog(
            api = api,
            workspace = workspace,
            title = title,
            enableNativePdfActions = enableNativePdfActions,
            close = { open = false },
        )
    }
}

@Composable
internal fun CatalogPriceListDialog(
    api: OptioOperationsApi,
    workspace: OperationsBootstrapCacheState,
    title: String,
    enableNativePdfActions: Boolean,
    close: () -> Unit,
) {
    var mode by remember { mutableStateOf(OperationPriceListMode.RETAIL) }
    // An empty branch id stands for the whole organization, matching the "" option in the branch
    // menu; it is also the start value when the workspace has no active branch.
    var branch by remember { mutableStateOf(workspace.data?.activeBranchId.orEmpty()) }
    // Category, selection and the category list are keyed on branch and mode, so switching either
    // one resets them, while the query text is kept.
    var category by remember(branch, mode) { mutableStateOf("") }
    var query by remember { mutableStateOf("") }
    var selected by remember(branch, mode) { mutableStateOf(setOf<String>()) }
    var categories by remember(branch, mode) { mutableStateOf(listOf<String>()) }
    // Only active branches are offered; with none, the branch menu is hidden and the branch keeps
    // its initial value.
    val branches = workspace.data?.profile?.branches.orEmpty().filter { it.isActive }
    val allCategories = localizedUiText(
        "Все категории",
        "Барлық санаттар",
        "All categories",
        "Tüm kategoriler",
    )
    val organization = localizedUiText(
        "Организация",
        "Ұйым",
        "Organization",
        "Kuruluş",
    )
    AdaptiveFormAlert(
        onDismissRequest = close,
        title = { Text(title) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OperationPriceListMode.entries.forEach { item ->
                        FilterChip(
                            selected = item == mode,
                            onClick = { mode = item },
                            label = { Text(priceListModeLabel(item)) },
                        )
                    }
                }
                if (branches.isNotEmpty()) {
                    // A branch id not among the active branches, including the empty id, is
                    // labelled as the organization.
                    val name = branches.firstOrNull { it.id == branch }?.name ?: organization
                    PriceListMenu(
                        label = name,
                        options = listOf("" to organization) + branches.map { it.id to it.name },
                        choose = { branch = it },
                    )
                }
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it.take(256) },
                    label = { Text(localizedUiText("Товар", "Тауар", "Product", "Ürün")) },
                    singleLine = true,
                )
                // An empty category value means no category filter and is shown with the "all
                // categories" label.
                PriceListMenu(
                    label = if (category.isEmpty()) allCategories else category,
                    options = listOf("" to allCategories) + categories.map { it to it },
                    choose = { category = it },
                )
                // Результаты пересоздаются при каждом изменении фильтра.
                key(mode, branch, query, category) {
                    PriceListResults(
                        api = api,
                        mode = mode,
                        branch = branch,
                        query = query,
                        category = category,
                        selected = selected,
                        enableNativePdfActions = enableNativePdfActions,
                        onSelection = { selected = it },
                        onCategories = { categories = it },
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = close) {
                Text(localizedOkText())
            }
        },
        dismissButton = { TextButton(onClick = close) { Text(localizedCancelText()) } },
    )
}

@Composable
private fun PriceListMenu(
    label: String,
    options: List<Pair<String, String>>,
    choose: (String) -> Unit,
) {
    var open by remember { mutableStateOf(false) }
    Box(modifier = Modifier) {
        OutlinedButton(onClick = { open = true }) { Text(label) }
        DropdownMenu(
            expanded = open,
            onDismissRequest = { open = false },
        ) {
            options.forEach { (value, name) ->
                DropdownMenuItem(
                    text = { Text(name) },
                    onClick = {
                        open = false
                        choose(value)
                    },
                )
            }
        }
    }
}

@Composable
private fun PriceListResults(
    api: OptioOperationsApi,
    mode: OperationPriceListMode,
    branch: String,
    query: String,
    category: String,
    selected: Set<String>,
    enableNativePdfActions: Boolean,
    onSelection: (Set<String>) -> Unit,
    onCategories: (List<String>) -> Unit,
) {
    var prices by remember { mutableStateOf<OperationPriceListDto?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var exporting by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val handlePdf = rememberDocumentPdfHandler()
    val friendly = localizedUiText(
        "Не удалось получить прайс-лист",
        "Баға тізімін алу мүмкін болмады",
        "Could not load the price list",
        "Fiyat listesi alınamadı",
    )
    // Each keystroke changes the parent key and disposes this instance, which cancels the pending
    // delay. For example, typing "a" and then "b" 100 ms later cancels the "a" load, and only "ab"
    // is requested once 250 ms pass without further input. An empty query loads at once.
    LaunchedEffect(api, mode, branch, query, category) {
        // Небольшая пауза перед поиском по введённому запросу.
        if (query.isNotEmpty()) delay(250L)
        val result = api.getPriceList(
            mode = mode,
            branchId = branch,
            query = query,
            category = category,
        )
        // A result that arrives after this instance was disposed is dropped here instead of being
        // written to state.
        currentCoroutineContext().ensureActive()
        result.onSuccess { document ->
            if (document.mode != mode) error = friendly
            else {
                prices = document
                onCategories(document.categories)
            }
        }.onFailure { exception -> error = exception.message ?: friendly }
    }

    // Setting exporting disables every export button until the coroutine finishes. Clearing the
    // error keeps an earlier message from staying next to a new attempt.
    fun launchPriceListExport(format: OperationPriceListFileFormat, action: DocumentPdfAction) {
        exporting = true
        error = null
        scope.launch {
            try {
                // Без выбранных строк выгружается текущий фильтр.
                val bytes = api.exportPriceList(
                    format = format,
                    mode = mode,
                    branchId = branch,
                    query = query.takeIf { selected.isEmpty() },
                    category = category.takeIf { selected.isEmpty() },
                    selectedIds = selected.toList(),
                ).getOrThrow()
                // If the dialog was disposed while the export request ran, the bytes are not
                // handed on.
                currentCoroutineContext().ensureActive()
                // The file name comes from the lowercased enum names, so mode RETAIL with format
                // PDF gives "price-list-retail.pdf".
                val handled = handlePdf(
                    action,
                    "price-list-${mode.name.lowercase()}.${format.name.lowercase()}",
                    bytes,
                )
                // A handler that reports it did nothing is turned into an error so the user sees
                // the friendly message.
                if (!handled) throw IllegalStateException(friendly)
            } catch (exception: CancellationException) {
                // Cancellation is rethrown so that leaving the dialog is not shown as an export
                // error. The finally block still clears the exporting flag in every case.
                throw exception
            } catch (exception: Exception) {
                error = exception.message ?: friendly
            } finally {
                exporting = false
            }
        }
    }

    val document = prices
    // Until a document arrives, only the error or a progress bar is shown. The early return hides
    // the header, rows and export buttons.
    if (document == null) {
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) } ?: LinearProgressIndicator()
        return
    }
    // Blank header fields are dropped, so missing contact details leave no empty separators.
    Text(listOf(document.organization, document.branch, document.address, document.phone, document.date)
        .filter { it.isNotBlank() }
        .joinToString(" · "), style = MaterialTheme.typography.bodySmall)
    if (document.rows.isEmpty()) {
        Text(localizedUiText(
            "Товары не найдены",
            "Тауарлар табылмады",
            "No products found",
            "Ürün bulunamadı",
        ))
    }
    // The list is capped at 180 dp because it sits inside the dialog's vertically scrolling
    // column. Rows are keyed by id so each item keeps its identity when the rows change.
    LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 180.dp)) {
        items(document.rows, key = { it.id }) { row ->
            PriceListRow(row, selected, onSelection, mode)
        }
    }
    // The count shows how many ids stay selected, including ones from earlier queries or
    // categories that are not in the visible rows.
    if (selected.isNotEmpty()) TextButton(onClick = { onSelection(emptySet()) }) {
        Text(localizedUiText(
            "Снять выбор",
            "Таңдауды алып тастау",
            "Clear selection",
            "Seçimi temizle",
        ) + " (${selected.size})")
    }
    // The selection survives query and category changes, so export can stay enabled while the
    // current rows are empty.
    val exportEnabled = !exporting && (document.rows.isNotEmpty() || selected.isNotEmpty())
    // One save button is made per file format, plus a print button that always prints the PDF.
    val exportButtons: @Composable () -> Unit = {
        OperationPriceListFileFormat.entries.forEach { format ->
            OutlinedButton(onClick = {
                launchPriceListExport(format, DocumentPdfAction.SAVE)
            }, enabled = exportEnabled) { Text(formatLabel(format)) }
        }
        OutlinedButton(onClick = {
            launchPriceListExport(OperationPriceListFileFormat.PDF, DocumentPdfAction.PRINT)
        }, enabled = exportEnabled) {
            Text(priceListPrintLabel())
        }
    }
    // The native branch puts open and share in their own wrapping row, followed by the shared
    // buttons in a second wrapping row. The other branch lays the shared buttons out in a single
    // non-wrapping row.
    if (enableNativePdfActions) {
        NativePriceListPdfActions(
            enabled = exportEnabled,
        ) { action ->
            launchPriceListExport(OperationPriceListFileFormat.PDF, action)
        }
        PriceListExportActions(exportButtons)
    } else {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            exportButtons()
        }
    }
    // This line shows export errors below the buttons. Load errors never reach it, because a
    // failed load returns early above.
    error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
}

@Composable
private fun PriceListExportActions(content: @Composable () -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { content() }
}

@Composable
private fun NativePriceListPdfActions(
    enabled: Boolean,
    onAction: (DocumentPdfAction) -> Unit,
) {
    PriceListExportActions {
        OutlinedButton(
            onClick = { onAction(DocumentPdfAction.OPEN) },
            enabled = enabled,
        ) { Text(priceListOpenLabel()) }
        OutlinedButton(
            onClick = { onAction(DocumentPdfAction.SHARE) },
            enabled = enabled,
        ) { Text(priceListShareLabel()) }
    }
}

private fun localizedOkText() = localizedUiText("ОК", "ОК", "OK", "Tamam")

private fun localizedCancelText() = localizedUiText("Отмена", "Болдырмау", "Cancel", "İptal")

private fun priceListModeLabel(mode: OperationPriceListMode) = when (mode) {
    OperationPriceListMode.RETAIL -> localizedUiText("Розничные цены", "Бөлшек бағалар", "Retail prices", "Perakende fiyatlar")
    OperationPriceListMode.WHOLESALE -> localizedUiText("Оптовые цены", "Көтерме бағалар", "Wholesale prices", "Toptan fiyatlar")
}

private fun formatLabel(format: OperationPriceListFileFormat) = when (format) {
    OperationPriceListFileFormat.PDF -> localizedUiText("Сохранить PDF", "PDF сақтау", "Save PDF", "PDF kaydet")
    OperationPriceListFileFormat.XLSX -> localizedUiText("Сохранить Excel", "Excel сақтау", "Save Excel", "Excel kaydet")
}

private fun priceListPrintLabel() = localizedUiText("Печать", "Басып шығару", "Print", "Yazdır")

private fun priceListOpenLabel() = localizedUiText("Открыть PDF", "PDF ашу", "Open PDF", "PDF aç")

private fun priceListShareLabel() = localizedUiText("Поделиться", "Бөлісу", "Share", "Paylaş")

// One price-list line with its selection box; the price shown follows the chosen mode.
@Composable
private fun PriceListRow(
    row: OperationPriceListLineDto,
    selected: Set<String>,
    onSelection: (Set<String>) -> Unit,
    mode: OperationPriceListMode,
) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Checkbox(checked = row.id in selected, onCheckedChange = { onSelection(if (it) selected + row.id else selected - row.id) })
        Text(listOf(row.name, row.sku).filter { it.isNotBlank() }.joinToString(" · "), modifier = Modifier.weight(1f))
        val price = if (mode == OperationPriceListMode.WHOLESALE) row.wholesalePriceTenge else row.retailPriceTenge
        Text(price?.let { "$it ₸ / ${row.unit}" } ?: "—")
    }
}
