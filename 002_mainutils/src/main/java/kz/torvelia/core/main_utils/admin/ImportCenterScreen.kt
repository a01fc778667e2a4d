/*
 * The import center: choose the company and dataset template, pick a CSV/TSV/XLSX file or paste
 * rows, let the backend preview what each row would do, apply the batch, and roll an applied
 * batch back from the history; in export mode the dataset is saved as a file. ImportCenterState
 * holds the state and talks to OptioAuthApi; ImportCenterScreen composes the setup pane, the
 * source card, the preview rows and the history panel around it.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.awt.EventQueue
import java.io.ByteArrayInputStream
import java.util.zip.ZipInputStream
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.launch
import kz.torvelia.auth.api.ImportCenterBatchDto
import kz.torvelia.auth.api.ImportCenterCatalogDto
import kz.torvelia.auth.api.ImportCenterFilePayload
import kz.torvelia.auth.api.ImportCenterPreviewDto
import kz.torvelia.auth.api.ImportCenterRequest
import kz.torvelia.auth.api.ImportCenterTemplateDto
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.isDesktop
import kz.torvelia.core.theme.optioColors
import org.w3c.dom.Element

/** State of one import center: what is chosen, parsed, previewed and applied. */
internal class ImportCenterState(private val api: OptioAuthApi, organizationId: String) {
    /**
     * This is observable state. The screen's LaunchedEffect is keyed on it, so assigning another
     * company reloads the catalog and the history.
     */
    var organizationId by mutableStateOf(organizationId)
    var mode by mutableStateOf(ImportCenterMode.IMPORT)
    /**
     * The catalog is null until a load succeeds. While it is null, template is null too.
     */
    var catalog by mutableStateOf<ImportCenterCatalogDto?>(null)
    /**
     * An empty value means no dataset is chosen. runPreview then refuses with an error, and the
     * export button stays disabled.
     */
    var entityType by mutableStateOf("")
    var fileName by mutableStateOf("")
    /**
     * The table is null when nothing has been parsed yet, or when the last parse failed. useTable
     * never keeps a table that carries an error.
     */
    var table by mutableStateOf<ParsedTable?>(null)
    /**
     * Apply is enabled only while a preview exists. Anything that changes the input (a new table,
     * company or dataset) sets the preview back to null, so a stale preview cannot be applied.
     */
    var preview by mutableStateOf<ImportCenterPreviewDto?>(null)
    var history by mutableStateOf(emptyList<ImportCenterBatchDto>())
    /**
     * While true, the screen disables the file, validate, apply and rollback buttons. Only
     * runPreview, apply and rollback set it; load and export leave it alone.
     */
    var busy by mutableStateOf(false)
    /**
     * The message is drawn in the success colour and the error in the danger colour. Each is reset
     * only by the steps that explicitly clear it.
     */
    var message by mutableStateOf<String?>(null)
    var error by mutableStateOf<String?>(null)

    /**
     * The template is looked up by entityType each time it is read. It is null when there is no
     * catalog, or when the current entityType names no template in it, for example after switching
     * to a company with other datasets.
     */
    val template: ImportCenterTemplateDto? get() = catalog?.templates?.firstOrNull { it.entityType == entityType }

    /**
     * A blank company id skips loading entirely. After a successful catalog fetch, the current
     * dataset is kept if the new catalog has it. Otherwise the first template's entityType is
     * taken, or an empty value if the catalog is empty. The history is fetched whatever happened
     * to the catalog. If both fetches fail, the history error overwrites the catalog error.
     */
    suspend fun load() {
        if (organizationId.isBlank()) return
        api.getImportCenterCatalog(organizationId)
            .onSuccess { loaded -> catalog = loaded; if (template == null) entityType = loaded.templates.firstOrNull()?.entityType.orEmpty() }
            .onFailure { error = it.message }
        // A successful history fetch replaces the whole list. A failure leaves the old list in
        // place.
        api.listImportBatches(organizationId).onSuccess { history = it }.onFailure { error = it.message }
    }

    /**
     * The file type is chosen by extension. Exceptions thrown while reading a zip or XML file are
     * not caught here; the screen's picker callback catches them and shows them as the error.
     */
    fun useFile(name: String, bytes: ByteArray) = useTable(name, parseImportTable(name, bytes))

    /**
     * Pasted text always goes through the delimited parser, and "paste.tsv" is the file name sent
     * to the backend with its rows.
     */
    fun usePaste(text: String) = useTable("paste.tsv", parseDelimitedTable(text))

    /**
     * A new table resets the preview and message. error takes the parse error, so a successful
     * parse also clears an older error. For example, a file holding only a header sets the error
     * and leaves table null, which keeps Validate disabled.
     */
    private fun useTable(name: String, parsed: ParsedTable) {
        fileName = name
        preview = null
        message = null
        error = parsed.error
        table = parsed.takeIf { it.error == null }
    }

    /**
     * Validation needs at least one parsed row and a chosen dataset. Without them, only the error
     * is set and no request is made.
     */
    suspend fun runPreview() {
        val rows = table?.rows
        if (rows.isNullOrEmpty() || entityType.isBlank()) {
            error = localizedUiText("Выберите набор и файл со строками", "Жинақ пен жолдары бар файлды таңдаңыз", "Choose a dataset and a file with rows", "Bir veri kümesi ve satırlı bir dosya seçin")
            return
        }
        busy = true
        error = null
        // Every row is sent as a header-to-cell map, together with the dataset and file name.
        api.previewImport(organizationId, ImportCenterRequest(entityType, fileName, rows))
            .onSuccess { preview = it }
            .onFailure { error = it.message }
        busy = false
    }

    /**
     * apply needs a preview and re-sends the parsed table rows, not the preview rows. This works
     * because every input change clears the preview, so the two always match.
     */
    suspend fun apply() {
        val checked = preview ?: return
        // all returns true on an empty list, so a preview with no rows is also treated as having
        // no error-free rows.
        if (checked.rows.all { it.errors.isNotEmpty() }) {
            error = localizedUiText("Нет строк без ошибок", "Қатесіз жол жоқ", "No rows without errors", "Hatasız satır yok")
            return
        }
        busy = true
        // The backend's batch counts drive the message. Rows the backend does not take are
        // reported as skipped.
        api.applyImport(organizationId, ImportCenterRequest(entityType, fileName, table?.rows.orEmpty()))
            .onSuccess { batch ->
                message = localizedUiText(
                    "Пакет применён: создано {created}, обновлено {updated}, пропущено {skipped}",
                    "Пакет қолданылды: құрылды {created}, жаңартылды {updated}, өткізілді {skipped}",
                    "Batch applied: {created} created, {updated} updated, {skipped} skipped",
                    "Paket uygulandı: {created} oluşturuldu, {updated} güncellendi, {skipped} atlandı",
                    "created" to batch.createdCount.toString(), "updated" to batch.updatedCount.toString(), "skipped" to batch.skippedCount.toString(),
                )
                // Clearing the preview and table after success disables Apply, so the same rows
                // cannot be sent twice without being picked and validated again.
                preview = null
                table = null
            }
            .onFailure { error = it.message }
        // The history is reloaded whether the apply succeeded or failed, so a new batch shows up
        // at once. A failure of this reload is ignored.
        api.listImportBatches(organizationId).onSuccess { history = it }
        busy = false
    }

    /**
     * Rollback is offered only on history rows whose status is APPLIED. After the call, the
     * history is reloaded, so the batch appears with its new status.
     */
    suspend fun rollback(batch: ImportCenterBatchDto) {
        busy = true
        api.rollbackImportBatch(organizationId, batch.id)
            .onSuccess { message = localizedUiText("Пакет отменён", "Пакет кері қайтарылды", "Batch rolled back", "Paket geri alındı") }
            .onFailure { error = it.message }
        api.listImportBatches(organizationId).onSuccess { history = it }
        busy = false
    }

    /**
     * The Result is returned unchanged; the screen handles both outcomes. busy is not set during
     * an export.
     */
    suspend fun export(): Result<ImportCenterFilePayload> = api.exportImportDataset(organizationId, entityType)
}

/**
 * Each organizationOptions entry pairs a company id with the title shown in the selector.
 */
@Composable
fun ImportCenterScreen(api: OptioAuthApi, organizationOptions: List<Pair<String, String>>, modifier: Modifier = Modifier) {
    val scope = rememberCoroutineScope()
    // The state is keyed on api: a different api instance starts a fresh state and drops every
    // choice. The first option's id, or an empty one, is the starting company.
    val state = remember(api) { ImportCenterState(api, organizationOptions.firstOrNull()?.first.orEmpty()) }
    // The console's company list arrives after the first composition.
    LaunchedEffect(organizationOptions) { if (state.organizationId.isBlank()) state.organizationId = organizationOptions.firstOrNull()?.first.orEmpty() }
    // When the company id changes, this effect cancels a load still running and starts a new one
    // for the new id.
    LaunchedEffect(state.organizationId) { state.load() }
    // A null result means the picker was closed without a file, and nothing changes. mapCatching
    // turns a parse exception into a shown error.
    val picker = rememberImportCenterFilePicker { result ->
        result?.mapCatching { state.useFile(it.fileName, it.bytes) }?.onFailure { state.error = it.message }
    }
    // On success, the exporter hands back the saved path, which is shown as the message.
    val exporter = rememberImportCenterFileExporter { result ->
        result.onSuccess { state.message = localizedUiText("Сохранено: {path}", "Сақталды: {path}", "Saved: {path}", "Kaydedildi: {path}", "path" to it) }
            .onFailure { state.error = it.message }
    }
    // The toggle is passed as a MutableState to the label composables. pasteText is remembered
    // here, so typed text survives hiding and showing the field again.
    val showPaste = remember { mutableStateOf(false) }
    var pasteText by remember { mutableStateOf("") }
    // The items are laid out in order: the setup card, then the import or export card, the preview
    // card in import mode, the message and error lines, and the history.
    LazyColumn(modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            // Mode chips and the company and dataset setup share this first card.
            BillingPanelCard {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(localizedUiText("Импорт и экспорт", "Импорт және экспорт", "Import and export", "İçe ve dışa aktarma"), style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
                    // There is one chip per ImportCenterMode entry. Switching mode keeps the table
                    // and preview, so returning to import shows them again.
                    ImportCenterMode.entries.forEach { mode ->
                        FilterChip(state.mode == mode, { state.mode = mode }, {
                            Text(if (mode == ImportCenterMode.IMPORT) localizedUiText("Импорт", "Импорт", "Import", "İçe aktar") else localizedUiText("Экспорт", "Экспорт", "Export", "Dışa aktar"))
                        })
                    }
                }
                // The setup pane is rebuilt from the current state on each composition. Changing
                // the company or dataset also clears the preview, so Apply waits for a new
                // validation.
                with(
                    DesktopImportSetupPaneContent(
                        template = state.template,
                        organizationOptions = organizationOptions,
                        onOrganizationChange = { state.organizationId = it; state.preview = null },
                        busy = state.busy,
                        organizationId = state.organizationId,
                        catalog = state.catalog,
                        onEntityChange = { state.entityType = it; state.preview = null },
                    ),
                ) { Content() }
            }
        }
        // Import mode shows the source card, plus the preview card once one exists.
        if (state.mode == ImportCenterMode.IMPORT) {
            item {
                BillingPanelCard {
                    ImportSourceCardContent(isDesktop(), state.table)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The file picker cannot be opened while a call is running.
                        Button(onClick = { picker.open() }, enabled = !state.busy) { Text(localizedUiText("Выбрать файл", "Файл таңдау", "Choose file", "Dosya seç")) }
                        OutlinedButton(onClick = { showPaste.value = !showPaste.value }) {
                            // Each platform has its own label composable; both read the same
                            // toggle.
                            if (isDesktop()) ImportPasteTableLabel(showPaste) else ImportPasteRowsLabel(showPaste)
                        }
                        // Validate needs a parsed table, and Apply needs a preview. Both stay
                        // disabled while busy.
                        Button(onClick = { scope.launch { state.runPreview() } }, enabled = !state.busy && state.table != null) {
                            Text(localizedUiText("Проверить", "Тексеру", "Validate", "Doğrula"))
                        }
                        Button(onClick = { scope.launch { state.apply() } }, enabled = !state.busy && state.preview != null) {
                            Text(localizedUiText("Применить", "Қолдану", "Apply", "Uygula"))
                        }
                    }
                    // Typing in the field does not touch the table; rows are taken only when "Use
                    // rows" is pressed.
                    if (showPaste.value) {
                        OutlinedTextField(pasteText, { pasteText = it }, Modifier.fillMaxWidth(), minLines = 4,
                            label = { Text(localizedUiText("Строки с заголовком, через Tab", "Тақырыбы бар жолдар, Tab арқылы", "Rows with a header, tab-separated", "Başlıklı satırlar, sekmeyle ayrılmış")) })
                        TextButton(onClick = { state.usePaste(pasteText) }) { Text(localizedUiText("Взять строки", "Жолдарды алу", "Use rows", "Satırları kullan")) }
                    }
                }
            }
            // The counts are independent of each other. For example, rows CREATE, CREATE and
            // UPDATE, one of them with errors, read "Create 2 · update 1 · errors 1": a row with
            // errors is still counted under its action.
            state.preview?.let { preview ->
                item {
                    BillingPanelCard {
                        Text(
                            localizedUiText(
                                "Создать {create} · обновить {update} · ошибок {errors}",
                                "Құру {create} · жаңарту {update} · қате {errors}",
                                "Create {create} · update {update} · errors {errors}",
                                "Oluştur {create} · güncelle {update} · hata {errors}",
                                "create" to preview.rows.count { it.action == "CREATE" }.toString(),
                                "update" to preview.rows.count { it.action == "UPDATE" }.toString(),
                                "errors" to preview.rows.count { it.errors.isNotEmpty() }.toString(),
                            ),
                            fontWeight = FontWeight.SemiBold,
                        )
                        rows(preview)
                    }
                }
            }
        } else {
            // Export needs only a chosen dataset; no file or table is required.
            item {
                BillingPanelCard {
                    Text(localizedUiText("Выгрузка набора в CSV", "Жинақты CSV-ге шығару", "Export the dataset to CSV", "Veri kümesini CSV'ye aktar"))
                    // The save dialog is modal: it is shown from a later event-thread task, while no coroutine of the window is mid-run.
                    Button(onClick = { scope.launch { state.export().onSuccess { EventQueue.invokeLater { exporter.save(it) } }.onFailure { state.error = it.message } } }, enabled = state.entityType.isNotBlank()) {
                        Text(localizedUiText("Экспорт", "Экспорт", "Export", "Dışa aktar"))
                    }
                }
            }
        }
        // The message and error each show whenever set, message above error, so both can appear at
        // the same time.
        item {
            state.message?.let { Text(it, color = optioColors().success) }
            state.error?.let { Text(it, color = optioColors().danger) }
        }
        item {
            // A rollback launches in the screen's scope and reuses the busy flag, so history
            // buttons stay disabled while it runs.
            with(ImportResultPaneItem(state.history, state.busy) { batch -> scope.launch { state.rollback(batch) } }) { Content() }
        }
    }
}

/** The import center of the signed-in user's own company. */
@Composable
fun OwnImportCenterScreen(organizationId: String) =
    ImportCenterScreen(remember { OptioAuthApi() }, listOf(organizationId to localizedUiText("Моя компания", "Менің компаниям", "My company", "Şirketim")))

/**
 * The caller supplies selectedLabel; it is not looked up in options. Choosing an item closes the
 * menu and reports only its id.
 */
@Composable
internal fun SelectMenu(label: String, selectedLabel: String, options: List<Pair<String, String>>, onSelect: (String) -> Unit, enabled: Boolean) {
    var expanded by remember { mutableStateOf(false) }
    Column {
        Text(label, fontSize = 12.sp, color = optioColors().textSecondary)
        Box {
            OutlinedButton(onClick = { expanded = true }, enabled = enabled, modifier = Modifier.fillMaxWidth()) { Text(selectedLabel, maxLines = 1) }
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                // Each pair is destructured as id and title. Only the title is displayed, and only
                // the id is passed to onSelect.
                options.forEach { (id, title) -> DropdownMenuItem(text = { Text(title) }, onClick = { expanded = false; onSelect(id) }) }
            }
        }
    }
}

/**
 * compact tightens the spacing from 4dp to 2dp. Column names are joined with commas, so an empty
 * list leaves nothing after the label.
 */
@Composable
internal fun ImportDatasetMeta(template: ImportCenterTemplateDto, compact: Boolean) {
    Column(verticalArrangement = Arrangement.spacedBy(if (compact) 2.dp else 4.dp)) {
        Text(
            localizedUiText("Колонки: {columns}", "Бағандар: {columns}", "Columns: {columns}", "Sütunlar: {columns}", "columns" to template.columns.joinToString(", ")),
            fontSize = 12.sp,
        )
        Text(
            localizedUiText("Обязательные: {columns}", "Міндетті: {columns}", "Required: {columns}", "Zorunlu: {columns}", "columns" to template.requiredColumns.joinToString(", ")),
            fontSize = 12.sp,
            color = optioColors().textSecondary,
        )
    }
}

/**
 * The row shows the file name and dataset, then the status with created, updated and skipped
 * counts.
 */
@Composable
internal fun ImportHistoryRow(batch: ImportCenterBatchDto, busy: Boolean, onRollback: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Column(Modifier.weight(1f)) {
            Text("${batch.fileName} · ${batch.entityType}", fontWeight = FontWeight.SemiBold)
            Text(
                localizedUiText(
                    "{status} · создано {created}, обновлено {updated}, пропущено {skipped}",
                    "{status} · құрылды {created}, жаңартылды {updated}, өткізілді {skipped}",
                    "{status} · {created} created, {updated} updated, {skipped} skipped",
                    "{status} · {created} oluşturuldu, {updated} güncellendi, {skipped} atlandı",
                    "status" to batch.status, "created" to batch.createdCount.toString(),
                    "updated" to batch.updatedCount.toString(), "skipped" to batch.skippedCount.toString(),
                ),
                fontSize = 12.sp,
                color = optioColors().textSecondary,
            )
        }
        // The status must equal APPLIED exactly. Every other status shows the counts without a
        // rollback button.
        if (batch.status == "APPLIED") {
            TextButton(onClick = onRollback, enabled = !busy) { Text(localizedUiText("Откатить", "Кері қайтару", "Roll back", "Geri al")) }
        }
    }
}

/**
 * Any code other than these three, including a lowercase one, gets the secondary text colour.
 */
@Composable
internal fun String.actionColor(): Color = when (this) {
    "CREATE" -> optioColors().success
    "UPDATE" -> optioColors().accent
    "ERROR" -> optioColors().danger
    else -> optioColors().textSecondary
}

/** A picked file as a table: XLSX by its first sheet, anything else as CSV/TSV text. */
internal fun parseImportTable(fileName: String, bytes: ByteArray): ParsedTable =
    if (fileName.endsWith(".xlsx", ignoreCase = true)) parseXlsxTable(bytes)
    else parseDelimitedTable(bytes.toString(Charsets.UTF_8).removePrefix("\uFEFF"))

/** Header line plus rows; tab, semicolon or comma as the header line uses them, quotes honoured. */
internal fun parseDelimitedTable(text: String): ParsedTable {
    // Each line keeps its original index while blank lines are dropped, so row numbers still point
    // at the text. For example, in "a,b", "", "1,2", the data line has index 2 and source row
    // number 3.
    val lines = text.lines().withIndex().filter { it.value.isNotBlank() }
    // A header plus at least one non-blank row is required.
    if (lines.size < 2) return ParsedTable(emptyList(), emptyList(), error = emptyTableText())
    val head = lines.first().value
    // The delimiter is taken from the header alone. Any tab wins; otherwise semicolons win only
    // when they outnumber commas. "name;price,qty" has one of each, so it splits on commas.
    val delimiter = when {
        '\t' in head -> '\t'
        head.count { it == ';' } > head.count { it == ',' } -> ';'
        else -> ','
    }
    // Header cells are trimmed. The same delimiter is then applied to every row.
    val headers = splitLine(head, delimiter).map { it.trim() }
    val body = lines.drop(1)
    // zip stops at the shorter list: extra cells are dropped, and headers without a cell are left
    // out of the row map rather than set to empty. With duplicate headers, toMap keeps the last
    // cell.
    return ParsedTable(
        headers = headers,
        rows = body.map { line -> headers.zip(splitLine(line.value, delimiter).map { it.trim() }).toMap() },
        sourceRowNumbers = body.map { it.index + 1 },
    )
}

/**
 * Each line is parsed on its own, so a quoted cell cannot span lines. A quote toggles quoted mode
 * wherever it appears and is not kept, and a delimiter inside quotes stays part of the cell.
 */
private fun splitLine(line: String, delimiter: Char): List<String> {
    val cells = mutableListOf<String>()
    val cell = StringBuilder()
    var quoted = false
    var i = 0
    while (i < line.length) {
        val c = line[i]
        when {
            // Inside quotes, a doubled quote yields one literal quote, and the extra index step
            // skips the second one.
            c == '"' && quoted && line.getOrNull(i + 1) == '"' -> { cell.append('"'); i++ }
            c == '"' -> quoted = !quoted
            c == delimiter && !quoted -> { cells += cell.toString(); cell.clear() }
            else -> cell.append(c)
        }
        i++
    }
    // The last cell is always added: "a,b," gives three cells, the last one empty, and an empty
    // line gives one empty cell.
    cells += cell.toString()
    return cells
}

/**
 * Every zip entry is read fully into memory, keyed by its path in the archive.
 */
private fun parseXlsxTable(bytes: ByteArray): ParsedTable {
    val parts = mutableMapOf<String, ByteArray>()
    ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
        generateSequence { zip.nextEntry }.forEach { entry -> parts[entry.name] = zip.readBytes() }
    }
    // A workbook's parts carry no DTD; one that declares it is refused, so no entity reaches a file or the network.
    val factory = DocumentBuilderFactory.newInstance().apply { setFeature("http://apache.org/xml/features/disallow-doctype-decl", true) }
    // A missing part gives null rather than an error. A new builder is made for each part.
    fun xml(name: String) = parts[name]?.let { factory.newDocumentBuilder().parse(ByteArrayInputStream(it)).documentElement }
    // getElementsByTagName searches all descendants, not only direct children. Every text element
    // under an entry is therefore found, including those nested in rich-text runs.
    fun Element.children(tag: String) = getElementsByTagName(tag).let { list -> (0 until list.length).map { list.item(it) as Element } }
    // Each shared-string entry joins all of its text pieces. A workbook without shared strings
    // gets an empty list.
    val shared = xml("xl/sharedStrings.xml")?.children("si")?.map { si -> si.children("t").joinToString("") { it.textContent } }.orEmpty()
    // Only the sheet stored as sheet1.xml is read.
    val sheet = xml("xl/worksheets/sheet1.xml") ?: return ParsedTable(emptyList(), emptyList(), error = emptyTableText())
    // The row and cell references are optional: without them a row is counted by its place and a cell by its place in the row.
    val lines = sheet.children("row").mapIndexed { rowIndex, row ->
        (row.getAttribute("r").toIntOrNull() ?: (rowIndex + 1)) to row.children("c").withIndex().associate { (cellIndex, c) ->
            val column = (c.getAttribute("r").takeWhile { it.isLetter() }.fold(0) { acc, ch -> acc * 26 + (ch - 'A' + 1) } - 1).takeIf { it >= 0 } ?: cellIndex
            // The column comes from the letters of the cell reference: "B7" gives 2 − 1 = 1, and
            // "AA3" gives 1 × 26 + 1 − 1 = 26. A missing reference falls back to the cell's
            // position in the row.
            val value = c.children("v").firstOrNull()?.textContent.orEmpty()
            // For a shared string, the value is an index into the list; a non-numeric or
            // out-of-range index gives an empty cell. An inline string joins its text pieces. Any
            // other type keeps the stored value as it is.
            column to when (c.getAttribute("t")) {
                "s" -> shared.getOrElse(value.toIntOrNull() ?: -1) { "" }
                "inlineStr" -> c.children("t").joinToString("") { it.textContent }
                else -> value
            }
        }
    }.filter { (_, cells) -> cells.values.any { it.isNotBlank() } }
    // The count is taken after rows whose cells are all blank have been dropped, so a header plus
    // one row with content is needed.
    if (lines.size < 2) return ParsedTable(emptyList(), emptyList(), error = emptyTableText())
    val headerCells = lines.first().second
    // Headers are dense from column 0 to the highest used column, with gaps left empty. For
    // example, header cells in A and C give "x", "", "z".
    val headers = (0..(headerCells.keys.maxOrNull() ?: -1)).map { headerCells[it].orEmpty().trim() }
    val body = lines.drop(1)
    // Unlike the delimited path, every header gets an entry here, empty when the row has no cell
    // in that column. Row numbers come from the row references.
    return ParsedTable(
        headers = headers,
        rows = body.map { (_, cells) -> headers.indices.associate { headers[it] to cells[it].orEmpty().trim() } },
        sourceRowNumbers = body.map { it.first },
    )
}

/**
 * Both parsers report an empty table with this same text.
 */
private fun emptyTableText() = localizedUiText(
    "В таблице нет строк под заголовком",
    "Кестеде тақырыптан кейін жол жоқ",
    "The table has no rows below the header",
    "Tabloda başlığın altında satır yok",
)
