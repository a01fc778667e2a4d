/*
 * The report builder's root: it owns the state the catalog, workspace, action and template pieces
 * share (module and document, rows, columns, filters, values, template fields, preview, export
 * result, messages), composes those pieces in one list and adds the field catalog they leave out.
 * The plan of the current document is kept on disk as a draft (ReportBuilderDraftStore) and comes
 * back when the document is chosen again; an export is written to Downloads/Optio.
 */
package kz.torvelia.core.main_utils.reports

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.operations.OperationReportBuilderDocumentDto
import kz.torvelia.core.operations.OperationReportBuilderExportDto
import kz.torvelia.core.operations.OperationReportBuilderFieldDto
import kz.torvelia.core.operations.OperationReportBuilderFilterDto
import kz.torvelia.core.operations.OperationReportBuilderModuleDto
import kz.torvelia.core.operations.OperationReportBuilderPreviewDto
import kz.torvelia.core.operations.OperationReportBuilderPreviewRequest
import kz.torvelia.core.operations.OperationReportBuilderSelectionDto
import kz.torvelia.core.operations.OperationReportBuilderTemplateDto
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.theme.optioColors
import kotlin.coroutines.cancellation.CancellationException

/**
 * Keeps every piece of builder state in remembered MutableState holders inside ReportBuilderScreen
 * and passes those holders to top-level functions such as applyDocument, loadModuleReport and
 * applyTemplate, which write them directly instead of returning values. The screen's effects run
 * the rest of the flow: a catalog refresh on first composition, a template reload whenever the
 * module or document key changes, a draft save on every change to the plan, and a file write
 * whenever an export result arrives. Opening a document or a template clears the preview, the
 * export result and the export progress, so output built for an earlier plan is not shown beside a
 * new one. The four constants are the fallback texts passed to reportUserError.
 */
internal const val REPORT_LOAD_ERROR = "Не удалось загрузить конструктор отчётов."
internal const val REPORT_PREVIEW_ERROR = "Не удалось построить предпросмотр."
internal const val REPORT_SAVE_ERROR = "Не удалось сохранить шаблон."
internal const val REPORT_EXPORT_ERROR = "Не удалось выгрузить отчёт."

/** A refused request (400/404/409) shows the server's own text; other failures their message, else the fallback. */
internal fun reportUserError(error: Throwable, fallback: String): String {
    // Only a BackendApiException carries details; any other Throwable yields null here, so the
    // status check below fails and its own message is used.
    val details = (error as? BackendApiException)?.details
    // A 409 with message "exists" returns "exists". A 500, or a listed status whose message is
    // blank, falls through to the throwable's message, and then to the fallback if that is blank
    // too.
    if (details?.statusCode in setOf(400, 404, 409, 422)) details?.message?.takeIf { it.isNotBlank() }?.let { return it }
    return error.message?.takeIf { it.isNotBlank() } ?: fallback
}

/**
 * The request's constructor is positional, so moduleKey must come before document.key. The plan
 * goes over unchanged and in the same row, column, filter and value order as on screen.
 */
internal fun buildReportPlan(
    document: OperationReportBuilderDocumentDto,
    moduleKey: String,
    rows: List<OperationReportBuilderSelectionDto>,
    columns: List<OperationReportBuilderSelectionDto>,
    filters: List<OperationReportBuilderFilterDto>,
    values: List<OperationReportBuilderSelectionDto>,
): OperationReportBuilderPreviewRequest =
    OperationReportBuilderPreviewRequest(moduleKey, document.key, rows, columns, filters, values)

/** The desktop build has no compact (phone) layout. */
internal fun isCompactPlatform(): Boolean = false

/** Opens a document: the old result goes; with resetConfiguration the plan is the document's draft, or empty. */
internal fun applyDocument(
    selectedDocumentKey: MutableState<String>,
    preview: MutableState<OperationReportBuilderPreviewDto?>,
    exportResult: MutableState<OperationReportBuilderExportDto?>,
    exportProgressFormat: MutableState<String?>,
    mobileStep: MutableState<ReportMobileStep>,
    mobileFieldTarget: MutableState<ReportFieldTarget?>,
    selectedModuleKey: MutableState<String>,
    rows: MutableState<List<OperationReportBuilderSelectionDto>>,
    columns: MutableState<List<OperationReportBuilderSelectionDto>>,
    filters: MutableState<List<OperationReportBuilderFilterDto>>,
    values: MutableState<List<OperationReportBuilderSelectionDto>>,
    document: OperationReportBuilderDocumentDto,
    resetConfiguration: Boolean,
) {
    // The key is written even when resetConfiguration is false, so the screen's selectedDocument
    // lookup follows the new document at once.
    selectedDocumentKey.value = document.key
    preview.value = null
    exportResult.value = null
    exportProgressFormat.value = null
    // The phone flow restarts at the Rows step with no field target open, whichever step was
    // showing before.
    mobileStep.value = ReportMobileStep.Rows
    mobileFieldTarget.value = null
    // With resetConfiguration false, the current rows, columns, filters and values stay as they
    // are. This is the case when the open document survives a catalog reload.
    if (resetConfiguration) {
        // The draft is looked up under selectedModuleKey's current value, so callers must set the
        // module key before calling this. loadModuleReport does that first.
        val draft = ReportBuilderDraftStore.load(selectedModuleKey.value, document.key)
        // A missing draft, or a draft missing a list, leaves that list empty rather than null.
        rows.value = draft?.rows.orEmpty()
        columns.value = draft?.columns.orEmpty()
        filters.value = draft?.filters.orEmpty()
        values.value = draft?.values.orEmpty()
    }
}

/** After a catalog reload: keeps the open document when the module still has it, else opens its first one. */
internal fun loadModuleReport(
    api: OptioOperationsApi,
    module: OperationReportBuilderModuleDto,
    selectedModuleKey: MutableState<String>,
    selectedDocumentKey: MutableState<String>,
    preview: MutableState<OperationReportBuilderPreviewDto?>,
    exportResult: MutableState<OperationReportBuilderExportDto?>,
    exportProgressFormat: MutableState<String?>,
    mobileStep: MutableState<ReportMobileStep>,
    mobileFieldTarget: MutableState<ReportFieldTarget?>,
    rows: MutableState<List<OperationReportBuilderSelectionDto>>,
    columns: MutableState<List<OperationReportBuilderSelectionDto>>,
    filters: MutableState<List<OperationReportBuilderFilterDto>>,
    values: MutableState<List<OperationReportBuilderSelectionDto>>,
    message: MutableState<String>,
    messageIsError: MutableState<Boolean>,
    forceReset: Boolean,
) {
    // The open document is looked up by key inside the given module. If it is found, the plan is
    // kept unless forceReset is set.
    val kept = module.documents.firstOrNull { it.key == selectedDocumentKey.value }
    val document = kept ?: module.documents.firstOrNull()
    // A module with no documents shows an error message and returns before anything changes, so
    // the module key, document and plan stay as they were.
    if (document == null) {
        message.value = readyReportText("Нет данных")
        messageIsError.value = true
        return
    }
    // This must come before applyDocument, which loads the draft under this module key.
    selectedModuleKey.value = module.key
    // The plan is reset to the draft when forced or when the open document is not in this module.
    // Example: reloading with "sales" still present keeps the plan, while a missing key opens the
    // first document with its draft.
    applyDocument(selectedDocumentKey, preview, exportResult, exportProgressFormat, mobileStep, mobileFieldTarget, selectedModuleKey, rows, columns, filters, values, document, forceReset || kept == null)
}

/** Puts a saved template's plan into the builder; a later save under the same name updates that template. */
internal fun applyTemplate(
    selectedModuleKey: MutableState<String>,
    selectedDocumentKey: MutableState<String>,
    rows: MutableState<List<OperationReportBuilderSelectionDto>>,
    columns: MutableState<List<OperationReportBuilderSelectionDto>>,
    filters: MutableState<List<OperationReportBuilderFilterDto>>,
    values: MutableState<List<OperationReportBuilderSelectionDto>>,
    templateName: MutableState<String>,
    templateAccessType: MutableState<String>,
    parentTemplateId: MutableState<String?>,
    preview: MutableState<OperationReportBuilderPreviewDto?>,
    exportResult: MutableState<OperationReportBuilderExportDto?>,
    exportProgressFormat: MutableState<String?>,
    message: MutableState<String>,
    messageIsError: MutableState<Boolean>,
    mobileStep: MutableState<ReportMobileStep>,
    mobileFieldTarget: MutableState<ReportFieldTarget?>,
    template: OperationReportBuilderTemplateDto,
) {
    // Module and document come from the template rather than the catalog. The screen's
    // selectedDocument stays null when the loaded catalog has no match for them.
    selectedModuleKey.value = template.module
    selectedDocumentKey.value = template.documentType
    rows.value = template.rows
    columns.value = template.columns
    filters.value = template.filters
    values.value = template.values
    templateName.value = template.name
    templateAccessType.value = template.accessType
    // The template's parent id and name are carried over so that a later save of the same name can
    // refer to this template.
    parentTemplateId.value = template.parentTemplateId
    // Like opening a document, this drops the preview and the export result, because they were
    // built for the plan being replaced.
    preview.value = null
    exportResult.value = null
    exportProgressFormat.value = null
    message.value = localizedUiText("Шаблон «{name}» применён", "«{name}» үлгісі қолданылды", "Template “{name}” applied", "“{name}” şablonu uygulandı", "name" to template.name)
    messageIsError.value = false
    mobileStep.value = ReportMobileStep.Rows
    mobileFieldTarget.value = null
}

/**
 * This returns the step after the target's own step in declaration order. If the target's step is
 * the last entry, getOrElse yields Preview instead of failing.
 */
internal fun nextStep(target: ReportFieldTarget): ReportMobileStep =
    ReportMobileStep.entries.getOrElse(target.step.ordinal + 1) { ReportMobileStep.Preview }

/**
 * All three values are set together so that the picker opens on the step that matches the chosen
 * target, with the field list expanded.
 */
internal fun openMobilePicker(
    mobileFieldTarget: MutableState<ReportFieldTarget?>,
    mobileStep: MutableState<ReportMobileStep>,
    mobileFieldsExpanded: MutableState<Boolean>,
    target: ReportFieldTarget,
) {
    mobileFieldTarget.value = target
    mobileStep.value = target.step
    mobileFieldsExpanded.value = true
}

/**
 * The same labels title the workspace rows, the catalog's add buttons and the phone launcher
 * header.
 */
@Composable
private fun builderLabel(target: ReportFieldTarget): String = when (target) {
    ReportFieldTarget.Row -> localizedUiText("Строки", "Жолдар", "Rows", "Satırlar")
    ReportFieldTarget.Column -> localizedUiText("Колонки", "Бағандар", "Columns", "Sütunlar")
    ReportFieldTarget.Filter -> localizedUiText("Фильтры", "Сүзгілер", "Filters", "Filtreler")
    ReportFieldTarget.Value -> localizedUiText("Значения", "Мәндер", "Values", "Değerler")
}

@Composable
internal fun ReportMobileStepBar(
    current: ReportMobileStep,
    selectedDocumentTitle: String,
    selectedFieldCount: Int,
    hasPreview: Boolean,
    onStepSelected: (ReportMobileStep) -> Unit,
) {
    // The chips scroll sideways because the step list can be wider than a phone screen.
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        ReportMobileStep.entries.forEach { step ->
            val note = when (step) {
                // The Document chip shows the open document's title, the Preview chip shows a
                // check mark once a preview exists, and the Rows chip shows the selected field
                // count. Other steps get no note.
                ReportMobileStep.Document -> selectedDocumentTitle
                ReportMobileStep.Preview -> if (hasPreview) "✓" else ""
                else -> if (step == ReportMobileStep.Rows) selectedFieldCount.toString() else ""
            }
            // Blank notes are dropped before joining, so a chip reads "Rows · 3", or just the step
            // name when its note is empty.
            FilterChip(selected = step == current, onClick = { onStepSelected(step) }, label = { Text(listOf(step.name, note).filter { it.isNotBlank() }.joinToString(" · ")) })
        }
    }
}

@Composable
internal fun ReportMobileFieldsLauncher(
    selectedDocument: OperationReportBuilderDocumentDto?,
    target: ReportFieldTarget,
    visibleFieldCount: Int,
    totalFieldCount: Int,
    totalSelectedCount: Int,
    rowsCount: Int,
    columnsCount: Int,
    filtersCount: Int,
    valuesCount: Int,
    onBack: () -> Unit,
    onOpenPicker: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The header reads as document title, target label, then the number of fields shown
        // against the number available, for example "Sales · Rows: 4 / 12". A null document gives
        // an empty title.
        Text("${selectedDocument?.title.orEmpty()} · ${builderLabel(target)}: $visibleFieldCount / $totalFieldCount", fontWeight = FontWeight.Bold)
        // This line shows the total selected count as the sum of its four parts, for example "5 =
        // 2 + 1 + 1 + 1".
        Text("$totalSelectedCount = $rowsCount + $columnsCount + $filtersCount + $valuesCount", color = optioColors().textSecondary, fontSize = 12.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = onBack) { Text(localizedUiText("Далее", "Әрі қарай", "Next", "İleri")) }
            Button(onClick = onOpenPicker) { Text(localizedUiText("Выбрать поля", "Өрістерді таңдау", "Choose fields", "Alan seç")) }
        }
    }
}

@Composable
internal fun ReportCatalogPanel(
    modules: List<OperationReportBuilderModuleDto>,
    selectedModuleKey: String,
    selectedDocumentKey: String,
    compact: Boolean,
    onModuleSelected: (OperationReportBuilderModuleDto) -> Unit,
    onDocumentSelected: (OperationReportBuilderDocumentDto) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The card has two chip rows: every module first, then only the documents of the selected
    // module.
    Card(modifier) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(localizedUiText("Модули и документы", "Модульдер мен құжаттар", "Modules and documents", "Modüller ve belgeler"), fontWeight = FontWeight.Bold)
            // The warning sits above an empty chip row, so the card still renders while nothing is
            // loaded.
            if (modules.isEmpty()) Text(localizedUiText("Каталог не загружен", "Каталог жүктелмеген", "Catalog not loaded", "Katalog yüklenmedi"), color = optioColors().textSecondary)
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                modules.forEach { module -> FilterChip(selected = module.key == selectedModuleKey, onClick = { onModuleSelected(module) }, label = { Text(module.title) }) }
            }
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // If no module matches selectedModuleKey, for example before the first load, the
                // document row stays empty.
                modules.firstOrNull { it.key == selectedModuleKey }?.documents.orEmpty().forEach { document ->
                    FilterChip(selected = document.key == selectedDocumentKey, onClick = { onDocumentSelected(document) }, label = { Text(document.title) })
                }
            }
        }
    }
}

@Composable
internal fun ReportBuilderWorkspace(
    selectedDocument: OperationReportBuilderDocumentDto,
    rows: List<OperationReportBuilderSelectionDto>,
    columns: List<OperationReportBuilderSelectionDto>,
    filters: List<OperationReportBuilderFilterDto>,
    values: List<OperationReportBuilderSelectionDto>,
    fieldByKey: Map<String, OperationReportBuilderFieldDto>,
    onRemoveRow: (String) -> Unit,
    onRemoveColumn: (String) -> Unit,
    onRemoveFilter: (String) -> Unit,
    onRemoveValue: (String) -> Unit,
    onFilterValuesChange: (String, List<String>) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A selection whose field is missing from the document's field map shows its raw field key
    // instead of a title.
    fun title(key: String) = fieldByKey[key]?.title ?: key
    Card(modifier) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(localizedUiText("Параметры: {name}", "Параметрлер: {name}", "Parameters: {name}", "Parametreler: {name}", "name" to selectedDocument.title), fontWeight = FontWeight.Bold)
            // Rows, columns and values share one layout, and each is paired with its own remove
            // callback. Filters are drawn separately below because they also need a text field.
            listOf(ReportFieldTarget.Row to (rows to onRemoveRow), ReportFieldTarget.Column to (columns to onRemoveColumn), ReportFieldTarget.Value to (values to onRemoveValue)).forEach { (target, pair) ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(builderLabel(target), Modifier.width(96.dp))
                    pair.first.forEach { selection ->
                        val label = title(selection.fieldKey) + if (selection.aggregation.isNotBlank()) " (${selection.aggregation})" else ""
                        // Tapping a chip removes that field by its key from its own list; there is
                        // no separate delete button.
                        AssistChip(onClick = { pair.second(selection.fieldKey) }, label = { Text("$label ✕") })
                    }
                }
            }
            filters.forEach { filter ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each filter gets its own line with the role label, a remove chip and a field
                    // for its values.
                    Text(builderLabel(ReportFieldTarget.Filter), Modifier.width(96.dp))
                    AssistChip(onClick = { onRemoveFilter(filter.fieldKey) }, label = { Text(title(filter.fieldKey) + " ✕") })
                    // The raw text is remembered per field key, so partial input such as a
                    // trailing comma survives recomposition while the parsed list is already sent
                    // on.
                    val typed = remember(filter.fieldKey) { mutableStateOf(filter.values.joinToString(", ")) }
                    // Typed text is kept while it parses to the filter's current values. If the
                    // values change elsewhere, for example a draft or template is applied, the
                    // field is rebuilt from the values joined with ", ".
                    OutlinedTextField(
                        value = if (parseFilterValues(typed.value) == filter.values) typed.value else filter.values.joinToString(", "),
                        onValueChange = { text -> typed.value = text; onFilterValuesChange(filter.fieldKey, parseFilterValues(text)) },
                        label = { Text(localizedUiText("Значения через запятую", "Мәндер үтір арқылы", "Values, comma separated", "Virgülle ayrılmış değerler")) },
                        singleLine = true,
                    )
                }
            }
        }
    }
}

/**
 * Pieces are trimmed and empty pieces dropped: " a, ,b," gives [a, b], and a blank text gives an
 * empty list.
 */
private fun parseFilterValues(text: String): List<String> =
    text.split(",").map { it.trim() }.filter { it.isNotEmpty() }

/** The document's fields, each with a button per role it can take; a field is added once per role. */
@Composable
private fun ReportFieldCatalog(
    document: OperationReportBuilderDocumentDto,
    rows: MutableState<List<OperationReportBuilderSelectionDto>>,
    columns: MutableState<List<OperationReportBuilderSelectionDto>>,
    filters: MutableState<List<OperationReportBuilderFilterDto>>,
    values: MutableState<List<OperationReportBuilderSelectionDto>>,
) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(localizedUiText("Доступные поля", "Қолжетімді өрістер", "Available fields", "Kullanılabilir alanlar"), fontWeight = FontWeight.Bold)
            // A field gets one add button per target whose role is in the field's roles, so a
            // field with no matching role shows only its title.
            document.fields.forEach { field ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(field.title, Modifier.width(160.dp))
                    ReportFieldTarget.entries.filter { it.role in field.roles }.forEach { target ->
                        TextButton(onClick = {
                            val selection = OperationReportBuilderSelectionDto(field.key, field.title, field.aggregations.firstOrNull().orEmpty().takeIf { target == ReportFieldTarget.Value }.orEmpty())
                            when (target) {
                                // Each list is checked for the field key before appending, so a
                                // second tap on the same role does nothing. The same field may
                                // still be in several roles at once.
                                ReportFieldTarget.Row -> if (rows.value.none { it.fieldKey == field.key }) rows.value = rows.value + selection
                                ReportFieldTarget.Column -> if (columns.value.none { it.fieldKey == field.key }) columns.value = columns.value + selection
                                ReportFieldTarget.Value -> if (values.value.none { it.fieldKey == field.key }) values.value = values.value + selection
                                // A new filter starts with only its field key; its values are
                                // typed later in the workspace.
                                ReportFieldTarget.Filter -> if (filters.value.none { it.fieldKey == field.key }) filters.value = filters.value + OperationReportBuilderFilterDto(field.key)
                            }
                        }) { Text("+ " + builderLabel(target)) }
                    }
                }
            }
        }
    }
}

@Composable
fun ReportBuilderScreen(api: OptioOperationsApi = remember { OptioOperationsApi() }) {
    // Every holder below is remembered once, so the helper functions that receive them keep
    // writing to the same state across recompositions.
    val scope = rememberCoroutineScope()
    val colors = optioColors()
    val loading = remember { mutableStateOf(false) }
    val running = remember { mutableStateOf(false) }
    val modules = remember { mutableStateOf(emptyList<OperationReportBuilderModuleDto>()) }
    val selectedModuleKey = remember { mutableStateOf("") }
    val selectedDocumentKey = remember { mutableStateOf("") }
    val rows = remember { mutableStateOf(emptyList<OperationReportBuilderSelectionDto>()) }
    val columns = remember { mutableStateOf(emptyList<OperationReportBuilderSelectionDto>()) }
    val filters = remember { mutableStateOf(emptyList<OperationReportBuilderFilterDto>()) }
    val values = remember { mutableStateOf(emptyList<OperationReportBuilderSelectionDto>()) }
    val templateName = remember { mutableStateOf("") }
    // Templates start at organization access, which is one of the three access values the chips
    // below offer.
    val templateAccessType = remember { mutableStateOf("ORGANIZATION") }
    val parentTemplateId = remember { mutableStateOf<String?>(null) }
    val templates = remember { mutableStateOf(emptyList<OperationReportBuilderTemplateDto>()) }
    val preview = remember { mutableStateOf<OperationReportBuilderPreviewDto?>(null) }
    val exportResult = remember { mutableStateOf<OperationReportBuilderExportDto?>(null) }
    val exportProgressFormat = remember { mutableStateOf<String?>(null) }
    val exportedPath = remember { mutableStateOf<String?>(null) }
    val message = remember { mutableStateOf("") }
    val messageIsError = remember { mutableStateOf(false) }
    val mobileStep = remember { mutableStateOf(ReportMobileStep.Document) }
    val mobileFieldTarget = remember { mutableStateOf<ReportFieldTarget?>(null) }
    // This stays null until the catalog is loaded and both keys match a module and one of its
    // documents, and every document-dependent part of the screen is guarded on it.
    val selectedDocument = modules.value.firstOrNull { it.key == selectedModuleKey.value }?.documents?.firstOrNull { it.key == selectedDocumentKey.value }
    // The holders never change identity, so one remembered ApplyTemplateReference built from them
    // can serve every template row.
    val onApplyTemplate = remember {
        ApplyTemplateReference(selectedModuleKey, selectedDocumentKey, rows, columns, filters, values, templateName, templateAccessType, parentTemplateId, preview, exportResult, exportProgressFormat, message, messageIsError, mobileStep, mobileFieldTarget)
    }
    // Every refresh passes the same holders, along with the document that was open when the
    // refresh was made.
    fun refresh() = refreshCatalog(scope, api, loading, modules, selectedModuleKey, selectedDocumentKey, preview, exportResult, exportProgressFormat, mobileStep, mobileFieldTarget, rows, columns, filters, values, message, messageIsError, selectedDocument, templates)
    // The catalog loads once, on first composition; later loads come only from the Refresh button.
    LaunchedEffect(Unit) { refresh() }
    // This reruns whenever either key changes, and the running request is cancelled when the keys
    // change again.
    LaunchedEffect(selectedModuleKey.value, selectedDocumentKey.value) {
        val document = selectedDocument ?: return@LaunchedEffect
        // The old document's templates are cleared before the request, so they are not offered for
        // the new document while it loads.
        templates.value = emptyList()
        runCatching { api.reportBuilderTemplates(selectedModuleKey.value, document.key).templates }
            .onSuccess { templates.value = it }
            .onFailure {
                // A cancelled request, caused by the keys changing mid-request, is rethrown
                // instead of being reported as a load error.
                if (it is CancellationException) throw it
                message.value = reportUserError(it, REPORT_LOAD_ERROR)
                messageIsError.value = true
            }
    }
    // Any change to the document or to one of the four lists writes a draft stamped with the
    // current time. This draft is what applyDocument loads when the document is opened again.
    LaunchedEffect(selectedDocument, rows.value, columns.value, filters.value, values.value) {
        val document = selectedDocument ?: return@LaunchedEffect
        ReportBuilderDraftStore.save(ReportBuilderDraftDto(selectedModuleKey.value, document.key, rows.value, columns.value, filters.value, values.value, System.currentTimeMillis()))
    }
    LaunchedEffect(exportResult.value) {
        // The file is named by module and document: exportReportCsv keeps only Latin letters of a name.
        exportedPath.value = exportResult.value?.let { exportReportCsv("optio-${selectedModuleKey.value}-${selectedDocumentKey.value}.${it.format.lowercase()}", it.content) }
    }
    // Everything, including the preview table, is in one lazy list, so the page scrolls as a
    // whole.
    LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(localizedUiText("Конструктор отчётов", "Есеп конструкторы", "Report builder", "Rapor oluşturucu"), fontSize = 20.sp, fontWeight = FontWeight.Bold, color = colors.textPrimary)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { refresh() }, enabled = !loading.value) { Text(localizedUiText("Обновить", "Жаңарту", "Refresh", "Yenile")) }
                    // Preview needs an open document and no request already running. The running
                    // flag is shared with export and template saving.
                    Button(onClick = { previewReport(selectedDocument, scope, running, message, messageIsError, api, selectedModuleKey, rows, columns, filters, values, preview, exportResult, exportProgressFormat, mobileStep) }, enabled = selectedDocument != null && !running.value) {
                        Text(localizedUiText("Предпросмотр", "Алдын ала қарау", "Preview", "Önizleme"))
                    }
                    // Each output format the document offers gets its own export button; with no
                    // document, no export buttons are shown.
                    selectedDocument?.outputFormats.orEmpty().forEach { format ->
                        OutlinedButton(onClick = { export(selectedDocument, scope, running, exportProgressFormat, message, messageIsError, api, selectedModuleKey, rows, columns, filters, values, templateName, exportResult, format) }, enabled = !running.value) {
                            Text(localizedUiText("Экспорт {format}", "Экспорт {format}", "Export {format}", "Dışa aktar {format}", "format" to format))
                        }
                    }
                }
                // The colour follows messageIsError, so a success message set after an error is
                // shown in neutral text.
                if (message.value.isNotBlank()) Text(message.value, color = if (messageIsError.value) colors.danger else colors.textSecondary)
                // The written path is shown once exportReportCsv returns one; until then, or when
                // it returns null, the server's file name is shown.
                exportResult.value?.let { result ->
                    Text(
                        localizedUiText("Файл: {file} · строк: {rows}", "Файл: {file} · жолдар: {rows}", "File: {file} · rows: {rows}", "Dosya: {file} · satır: {rows}", "file" to (exportedPath.value ?: result.fileName), "rows" to result.rowCount.toString()),
                        color = colors.textSecondary,
                    )
                }
            }
        }
        // The item classes are called from a lambda: handed over as the item content itself they fail at run time
        // (the composable invoke is not bridged to the function interface).
        item { ReportCatalogItem(selectedDocument, modules, selectedModuleKey, selectedDocumentKey, preview, exportResult, exportProgressFormat, mobileStep, mobileFieldTarget, rows, columns, filters, values)(this) }
        // The field catalog, workspace and templates appear only while a document is open.
        if (selectedDocument != null) {
            item { ReportFieldCatalog(selectedDocument, rows, columns, filters, values) }
            // The field map is rebuilt from the document's fields on each composition and used for
            // titles in the workspace.
            item { ReportBuilderWorkspaceItem(selectedDocument, selectedDocument.fields.associateBy { it.key }, rows, columns, filters, values)(this) }
            item {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(localizedUiText("Шаблоны", "Үлгілер", "Templates", "Şablonlar"), fontWeight = FontWeight.Bold)
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            OutlinedTextField(templateName.value, { templateName.value = it }, label = { Text(localizedUiText("Название шаблона", "Үлгі атауы", "Template name", "Şablon adı")) }, singleLine = true)
                            // The three access values are written as-is into the template; any
                            // value other than the first two is labelled personal.
                            listOf("ORGANIZATION", "BRANCH", "PRIVATE").forEach { access ->
                                FilterChip(selected = templateAccessType.value == access, onClick = { templateAccessType.value = access }, label = {
                                    Text(when (access) {
                                        "ORGANIZATION" -> localizedUiText("Для компании", "Компания үшін", "Company", "Şirket")
                                        "BRANCH" -> localizedUiText("Для филиала", "Филиал үшін", "Branch", "Şube")
                                        else -> localizedUiText("Личный", "Жеке", "Personal", "Kişisel")
                                    })
                                })
                            }
                            // Saving passes the name, access type and parent template id together
                            // with the current plan. The template list holder is passed too.
                            Button(onClick = { saveTemplate(selectedDocument, scope, templateName, message, messageIsError, running, api, templateAccessType, parentTemplateId, selectedModuleKey, rows, columns, filters, values, templates) }, enabled = !running.value) {
                                Text(localizedUiText("Сохранить шаблон", "Үлгіні сақтау", "Save template", "Şablonu kaydet"))
                            }
                        }
                        // The empty-state note appears both while templates load and when the
                        // document has none, because the list is cleared before each request.
                        if (templates.value.isEmpty()) Text(localizedUiText("Сохранённых шаблонов нет", "Сақталған үлгілер жоқ", "No saved templates", "Kayıtlı şablon yok"), color = colors.textSecondary)
                        templates.value.forEach { template ->
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // Each row shows name, access type and author, and the text takes
                                // the leftover width so the Apply button stays at the end.
                                Text("${template.name} · ${template.accessType} · ${template.createdByName}", Modifier.weight(1f))
                                // Applying replaces the whole plan and template fields through the
                                // shared holders. It also changes the document keys, which reloads
                                // the templates.
                                TextButton(onClick = { onApplyTemplate(template) }) { Text(localizedUiText("Применить", "Қолдану", "Apply", "Uygula")) }
                            }
                        }
                    }
                }
            }
        }
        // The preview card is shown only once a preview result exists. It needs no open document,
        // so it stays visible even when the catalog has no match for the keys.
        preview.value?.let { result ->
            item {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp).horizontalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // The count is the result's rowCount, which can be larger than the number
                        // of rows drawn below.
                        Text(localizedUiText("Строк: {rows}", "Жолдар: {rows}", "Rows: {rows}", "Satır: {rows}", "rows" to result.rowCount.toString()), fontWeight = FontWeight.Bold)
                        Row { result.columns.forEach { Text(it.title, Modifier.width(160.dp), fontWeight = FontWeight.Bold) } }
                        // At most the first 50 rows are drawn. A cell whose row has no entry for a
                        // column's key is shown empty.
                        result.rows.take(50).forEach { row -> Row { result.columns.forEach { Text(row[it.key].orEmpty(), Modifier.width(160.dp)) } } }
                        // The totals row appears only when the result has at least one total, and
                        // it is aligned to the columns by key.
                        if (result.totals.isNotEmpty()) Row {
                            result.columns.forEachIndexed { index, column ->
                                val total = result.totals[column.key]?.let(::formatQuantity) ?: if (index == 0) localizedUiText("Итого", "Барлығы", "Total", "Toplam") else ""
                                Text(total, Modifier.width(160.dp), fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }
        }
    }
}
