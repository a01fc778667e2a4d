/*
 * Shows a retail sale's electronic receipt and a shift's list of receipts, and exports a receipt
 * as a PDF to the platform handler. RetailElectronicReceipt loads the receipt document for the
 * active session, renders its rows and offers view, PDF, print, paper-width and return-preview
 * actions. Its state is keyed by session token, receipt id and return id, so switching any of them
 * starts over with fresh state. RetailShiftReceiptList loads up to 500 sales of a shift and opens
 * RetailElectronicReceipt for the one picked. exportReceipt shares the busy, failure and print
 * flags with the receipt screen, which feeds them back into its buttons and messages.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.auth.api.OptioSessionStore
import kz.torvelia.core.export.DocumentPdfAction
import kz.torvelia.core.export.rememberDocumentPdfHandler
import kz.torvelia.core.i18n.OptioLanguage
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.main_utils.AdaptiveFormContainer
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.receipt.RetailReceiptDocument
import kz.torvelia.core.receipt.rows
import java.util.concurrent.CancellationException

@Composable
fun RetailElectronicReceipt(
    sale: RetailSale,
    onClose: () -> Unit,
    onNext: (() -> Unit)? = null,
    returnId: String? = null,
    printerResult: PrintResult? = null,
    history: Boolean = onNext == null
) {
    // Without a source receipt id there is nothing to load, so the composable renders nothing at
    // all.
    val receiptId = sale.sourceReceiptId ?: return
    val session by OptioSessionStore.context.collectAsState()
    // The receipt renders nothing while there is no session; it reappears once the session store
    // emits one.
    val activeSession = session ?: return
    // True when the interface language is Kazakh; every label and the PDF request use this flag.
    val kk = OptioStrings.currentLanguage == OptioLanguage.Kk
    val api = remember { OptioOperationsApi() }
    val scope = rememberCoroutineScope()
    val handlePdf = rememberDocumentPdfHandler()
    val printer = remember { platformReceiptPrinter() }
    // Remembered without keys, so a chosen width survives a change of receipt; it falls back to 80
    // mm when there is no platform printer or no saved paper size.
    val paperWidth = remember { mutableStateOf(printer?.loadConfig()?.paper?.mm ?: 80) }
    // Starts expanded when opened from history (no onNext) and collapsed right after a sale.
    val expanded = remember(activeSession.token, receiptId, returnId) { mutableStateOf(onNext == null) }
    val document = remember(activeSession.token, receiptId, returnId) { mutableStateOf<RetailReceiptDocument?>(null) }
    val failed = remember(activeSession.token, receiptId, returnId) { mutableStateOf(false) }
    // Incremented by the retry button; because it is a key of the load effect below, each
    // increment reruns the load.
    val retry = remember(activeSession.token, receiptId, returnId) { mutableStateOf(0) }
    val exportBusy = remember(activeSession.token, receiptId, returnId) { mutableStateOf(false) }
    val exportFailed = remember(activeSession.token, receiptId, returnId) { mutableStateOf(false) }
    // Becomes true after a print handed to the platform succeeds; exportReceipt reads it to decide
    // whether later prints mark the receipt as printed.
    val printOpened = remember(activeSession.token, receiptId, returnId) { mutableStateOf(false) }
    // A key change cancels the running load and starts a new one, so a slow answer for an old
    // receipt cannot land in the new state.
    LaunchedEffect(activeSession.token, receiptId, returnId, retry.value) {
        failed.value = false
        val result = api.getRetailReceiptDocument(receiptId, returnId)
        val loaded = result.getOrNull()
        // Ignore the answer if the session changed while loading; accept only documents of the own organization.
        val currentSession = OptioSessionStore.context.value
        if (currentSession?.token == activeSession.token) {
            // A document from another organization is dropped, so the next line reports it as a
            // failure, the same as a network error.
            document.value = loaded?.takeIf { it.organizationId == activeSession.organizationId }
            failed.value = document.value == null
        }
    }
    AdaptiveFormContainer(onClose) {
        Column(
            Modifier
                .fillMaxWidth()
                .background(retailCardContainer(), RoundedCornerShape(16.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            if (onNext != null) {
                Text(
                    label(kk, "Продажа завершена", "Сатылым аяқталды"),
                    style = MaterialTheme.typography.titleLarge
                )
                Text(
                    "${sale.amountTenge} ₸ · ${retailReceiptDisplayNumber(sale.id)} · ${retailPaymentTitle(sale.payment)}"
                )
            } else {
                Text(
                    if (returnId == null) label(kk, "Чек", "Чек") else label(kk, "Возврат", "Қайтару"),
                    style = MaterialTheme.typography.titleLarge
                )
            }
            // Only the rows and the loading text are hidden when collapsed; the error, retry and
            // export controls stay visible.
            if (expanded.value) {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(max = 420.dp)
                        .verticalScroll(rememberScrollState())
                ) {
                    document.value?.let { loaded ->
                        loaded.rows(kk).forEach { line ->
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 3.dp),
                                horizontalArrangement = Arrangement.spacedBy(10.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    line.label,
                                    Modifier.weight(1f),
                                    style = if (line.bold) MaterialTheme.typography.labelLarge
                                    else MaterialTheme.typography.bodyMedium
                                )
                                // Rows without a value leave the label as the only weighted child,
                                // so it takes the whole width.
                                line.value?.let { value ->
                                    Text(
                                        value,
                                        Modifier.weight(0.85f),
                                        style = MaterialTheme.typography.bodyMedium
                                    )
                                }
                            }
                        }
                    }
                    // The loading text shows only between the start of a load and its outcome;
                    // failure replaces it with the message below.
                    if (document.value == null && !failed.value) {
                        Text(label(kk, "Загружаем чек…", "Чек жүктелуде…"))
                    }
                }
            }
            if (failed.value) {
                Text(label(kk, "Не удалось загрузить чек", "Чек жүктелмеді"))
                OutlinedButton(onClick = { retry.value += 1 }) {
                    Text(label(kk, "Повторить", "Қайталау"))
                }
            }
            if (exportFailed.value) {
                Text(label(kk, "Не удалось открыть PDF", "PDF ашылмады"))
            }
            // Any other result, or null, shows no printer warning.
            if (printerResult == PrintResult.UNAVAILABLE || printerResult == PrintResult.UNCERTAIN) {
                Text(
                    label(
                        kk,
                        "Продажа сохранена. Проверьте принтер и бумагу.",
                        "Сатылым сақталды. Принтер мен қағазды тексеріңіз."
                    )
                )
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { expanded.value = !expanded.value }) {
                    Text(
                        if (expanded.value) label(kk, "Свернуть чек", "Чекті жасыру")
                        else label(kk, "Показать чек", "Чекті көрсету")
                    )
                }
                // One button per export action; it stays disabled while an export runs or before
                // the document has loaded.
                DocumentPdfAction.entries.forEach { action ->
                    OutlinedButton(
                        onClick = {
                            exportReceipt(
                                scope = scope,
                                busy = exportBusy,
                                loadedDocument = document,
                                paperWidth = paperWidth,
                                failed = exportFailed,
                                history = history,
                                printerResult = printerResult,
                                api = api,
                                receiptId = receiptId,
                                returnId = returnId,
                                kk = kk,
                                handlePdf = handlePdf,
                                printOpened = printOpened,
                                mode = action
                            )
                        },
                        enabled = !exportBusy.value && document.value != null
                    ) {
                        // Only PRINT has a translated caption; other actions show their enum name.
                        Text(if (action == DocumentPdfAction.PRINT) label(kk, "Печать", "Басып шығару") else action.name)
                    }
                }
            }
            // The chosen width is read when an export starts, so changing it affects only later
            // exports.
            if (expanded.value && document.value != null) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf(58, 80).forEach { width ->
                        FilterChip(
                            selected = paperWidth.value == width,
                            onClick = { paperWidth.value = width },
                            label = { Text("$width мм") }
                        )
                    }
                }
            }
            RetailElectronicThermalPrint(
                receiptId = receiptId,
                returnId = returnId,
                history = history || printerResult in setOf(PrintResult.SENT_TO_DEVICE, PrintResult.UNCERTAIN),
                autoPrintPending = onNext != null && printerResult == null
            )
            // Returns are listed only for a sale viewed from history, not inside a return view, so
            // nested previews go at most one level deep.
            if (onNext == null && returnId == null) {
                sale.returnSettlement?.returns
                    ?.filter { it.status.uppercase() in POSTED_RETURN_STATUSES }
                    ?.forEach { refund ->
                        val refundPreview = key(refund.returnDocumentId) { remember { mutableStateOf(false) } }
                        OutlinedButton(onClick = { refundPreview.value = true }) {
                            Text(
                                label(kk, "Просмотр возврата Q ", "Қайтаруды қарау Q ") +
                                    refund.number +
                                    " · " +
                                    retailMoneyText(refund.amountTenge)
                            )
                        }
                        if (refundPreview.value) {
                            // Opened without onNext, so the return receipt is shown in history
                            // mode and expanded.
                            RetailElectronicReceipt(
                                sale = sale,
                                onClose = { refundPreview.value = false },
                                returnId = refund.returnDocumentId
                            )
                        }
                    }
            }
            if (onNext != null) {
                Button(onClick = onNext) {
                    Text(label(kk, "Напечатать дальше / Следующий", "Басып шығару / Келесі"))
                }
            } else {
                OutlinedButton(onClick = onClose) {
                    Text(label(kk, "Закрыть чек", "Чекті жабу"))
                }
            }
        }
    }
}

/** Lists the receipts of a shift; choosing one opens its electronic receipt. */
@Composable
fun RetailShiftReceiptList(
    shiftId: String,
    onClose: () -> Unit
) {
    val api = remember { OptioOperationsApi() }
    val kk = OptioStrings.currentLanguage == OptioLanguage.Kk
    val sales = remember(shiftId) { mutableStateOf<List<RetailSale>?>(null) }
    val failed = remember(shiftId) { mutableStateOf(false) }
    val selected = remember(shiftId) { mutableStateOf<RetailSale?>(null) }
    val retry = remember(shiftId) { mutableStateOf(0) }
    // Reruns when the shift changes or retry is incremented.
    LaunchedEffect(shiftId, retry.value) {
        failed.value = false
        val result = api.listSalesReceipts(shiftId = shiftId, limit = 500)
        // On failure the list becomes null, so only the retry button shows; on success it holds
        // the mapped sales.
        failed.value = result.isFailure
        sales.value = result.getOrNull()?.map { it.toRetailSale() }
    }
    AdaptiveFormContainer(onClose) {
        Column(
            Modifier
                .fillMaxWidth()
                .background(retailCardContainer(), RoundedCornerShape(16.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                if (kk) "Ауысым чектері" else "Чеки смены",
                style = MaterialTheme.typography.titleLarge
            )
            Column(
                Modifier
                    .fillMaxWidth()
                    .heightIn(max = 360.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                // At most one status line is shown; the buttons below are drawn in every case and
                // are absent whenever the list is null or empty.
                when {
                    failed.value -> {
                        OutlinedButton(onClick = { retry.value += 1 }) {
                            Text(if (kk) "Қайталау" else "Повторить")
                        }
                    }

                    sales.value == null -> {
                        Text(if (kk) "Чектер жүктелуде…" else "Загружаем чеки…")
                    }

                    sales.value.orEmpty().isEmpty() -> {
                        Text(if (kk) "Чектер жоқ" else "Чеков пока нет")
                    }
                }
                sales.value.orEmpty().forEach { sale ->
                    OutlinedButton(onClick = { selected.value = sale }) {
                        Text(
                            retailReceiptDisplayNumber(sale.id) +
                                " · " +
                                sale.amountTenge +
                                " ₸"
                        )
                    }
                }
            }
            OutlinedButton(onClick = onClose) {
                Text(if (kk) "Жабу" else "Закрыть")
            }
        }
    }
    // The picked sale's receipt opens in history mode; closing it clears the selection and returns
    // to the list.
    selected.value?.let { sale ->
        RetailElectronicReceipt(sale = sale, onClose = { selected.value = null })
    }
}

/**
 * Picks the Kazakh text when kk is true, otherwise the Russian one.
 */
internal fun label(kk: Boolean, ru: String, kkText: String): String = if (kk) kkText else ru

/** Fetches the receipt PDF and hands it to the platform handler; the result is dropped if the session changed. */
private fun exportReceipt(
    scope: CoroutineScope,
    busy: androidx.compose.runtime.MutableState<Boolean>,
    loadedDocument: androidx.compose.runtime.MutableState<RetailReceiptDocument?>,
    paperWidth: androidx.compose.runtime.MutableState<Int>,
    failed: androidx.compose.runtime.MutableState<Boolean>,
    history: Boolean,
    printerResult: PrintResult?,
    api: OptioOperationsApi,
    receiptId: String,
    returnId: String?,
    kk: Boolean,
    handlePdf: suspend (DocumentPdfAction, String, ByteArray) -> Boolean,
    printOpened: androidx.compose.runtime.MutableState<Boolean>,
    mode: DocumentPdfAction
) {
    // Busy is set synchronously before launching, so a second tap arriving before the coroutine
    // runs is ignored here.
    if (busy.value) return
    val activeSession = OptioSessionStore.context.value ?: return
    val loaded = loadedDocument.value ?: return
    // The document id becomes the file name, e.g. id A12 gives optio-A12.pdf; without an id
    // nothing is exported.
    val documentNumber = loaded.id ?: return
    val width = paperWidth.value
    busy.value = true
    failed.value = false
    scope.launch {
        try {
            // Only PRINT can mark the receipt. In the after-sale flow with a result such as
            // UNAVAILABLE, the first print sends false; once that print succeeds, printOpened
            // makes later prints send true.
            val markPrinted = mode == DocumentPdfAction.PRINT &&
                (history || printOpened.value || printerResult in listOf(null, PrintResult.SENT_TO_DEVICE, PrintResult.UNCERTAIN))
            val bytes = api.getRetailReceiptPdf(
                saleId = receiptId,
                returnId = returnId,
                paperWidthMm = width,
                localized = kk,
                markPrinted = markPrinted
            ).getOrThrow()
            val currentSession = OptioSessionStore.context.value
            // If the session changed meanwhile, the bytes are discarded and no failure is shown.
            if (currentSession?.token == activeSession.token) {
                // The body must begin with the PDF header; shorter or other content throws, which
                // the catch turns into the failure message.
                check(bytes.size >= 5 && bytes.decodeToString(endIndex = 5) == "%PDF-")
                // The handler reports success as true; false shows the PDF error text.
                failed.value = !handlePdf(mode, "optio-$documentNumber.pdf", bytes)
                if (!failed.value && mode == DocumentPdfAction.PRINT) printOpened.value = true
            }
        } catch (e: CancellationException) {
            // Cancellation, for example when the screen leaves composition, is rethrown rather
            // than reported as an export failure.
            throw e
        } catch (_: Exception) {
            failed.value = true
        } finally {
            // Runs on success, failure and cancellation, so the buttons always become enabled
            // again.
            busy.value = false
        }
    }
}

internal fun retailMoneyText(amount: Long): String = "${amount.toString().reversed().chunked(3).joinToString(" ").reversed()} ₸"
