/*
 * Shows the order's document section and the admin toggle that turns the feature on or off, both
 * talking to OptioOperationsApi. HorecaOrderDocuments loads a note index for the order and lists
 * issues that still need a note, the existing notes with their revisions, and correction and PDF
 * dialogs. Every network action goes through launchDocument, which shares one busy flag and one
 * error slot per order. That keeps one request at a time and shows the last failure under the
 * section. After each change, load fetches the index again, and that fresh index drives what is
 * shown.
 */
package kz.torvelia.core.main_utils.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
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
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.export.DocumentPdfAction
import kz.torvelia.core.export.rememberDocumentPdfHandler
import kz.torvelia.core.i18n.OptioLanguage
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.main_utils.AdaptiveFormAlert
import kz.torvelia.core.operations.OperationCreateHorecaNote
import kz.torvelia.core.operations.OperationHorecaNoteIndex
import kz.torvelia.core.operations.OperationHorecaNoteInfo
import kz.torvelia.core.operations.OperationHorecaNoteSettings
import kz.torvelia.core.operations.OperationHorecaPdfOrientation
import kz.torvelia.core.operations.OptioOperationsApi

@Composable
fun HorecaOrderDocuments(orderId: String, orderNumber: String) {
    // A blank order id renders nothing and starts no request.
    if (orderId.isBlank()) return
    val api = remember { OptioOperationsApi() }
    val scope = rememberCoroutineScope()
    val handleDocumentPdf = rememberDocumentPdfHandler()
    val kk = OptioStrings.currentLanguage == OptioLanguage.Kk
    // All state is keyed on orderId, so switching to another order drops the loaded index, the
    // open dialogs and any typed reason.
    val state = remember(orderId) { mutableStateOf<OperationHorecaNoteIndex?>(null) }
    val busy = remember(orderId) { mutableStateOf(false) }
    val error = remember(orderId) { mutableStateOf<String?>(null) }
    val correction = remember(orderId) { mutableStateOf<OperationHorecaNoteInfo?>(null) }
    val reason = remember(orderId) { mutableStateOf("") }
    val expanded = remember(orderId) { mutableStateOf(false) }
    val downloadTarget = remember(orderId) { mutableStateOf<String?>(null) }
    val downloadOrientation = remember(orderId) { mutableStateOf(OperationHorecaPdfOrientation.PORTRAIT) }
    // The first fetch ignores failure, so state stays null and the section stays hidden; later
    // reloads go through load and report errors.
    LaunchedEffect(orderId) { api.getHorecaNoteIndex(orderId).onSuccess { state.value = it } }
    val index = state.value
    // The section appears only after an index has arrived and only while the index reports the
    // feature as enabled.
    if (index == null || !index.enabled) return
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            localized(kk, "Документы", "Құжаттар"),
            style = MaterialTheme.typography.titleMedium,
        )
        // Each time the list is expanded, the index is fetched again, so opening the section
        // always shows current data.
        OutlinedButton(
            onClick = {
                expanded.value = !expanded.value
                if (expanded.value) launchDocument(scope, busy, error, kk) {
                    load(api, orderId, state)
                }
            },
            enabled = !busy.value,
            content = { Text(localized(kk, "Накладная HoReCa", "HoReCa жүкқұжаты")) },
        )
        if (expanded.value) {
            // With no issues yet, the only document offered is a draft, exported under the fixed
            // id "draft".
            if (index.issues.isEmpty()) {
                Text(
                    localized(
                        kk,
                        "Итоговая накладная доступна после подтверждённого отпуска.",
                        "Қорытынды жүкқұжат тауар босатылғанда қолжетімді.",
                    ),
                )
                Text(if (kk) "Жоба" else "Черновик")
                actions(busy, error, scope, kk, api, orderId, orderNumber, handleDocumentPdf, downloadOrientation, downloadTarget, "draft")
            }
            // Only issues that have no note yet get a create button. For example, with issues A
            // and B and a note for A, only B is offered.
            index.issues.filter { issue -> index.documents.none { it.issueId == issue.id } }.forEach { issue ->
                OutlinedButton(
                    onClick = { launchDocument(scope, busy, error, kk) {
                        // getOrThrow turns a failed result into an exception, which launchDocument
                        // shows; the reload then runs only when creation succeeded.
                        api.createHorecaNote(orderId, OperationCreateHorecaNote(issueId = issue.id)).getOrThrow()
                        load(api, orderId, state)
                    } },
                    enabled = !busy.value,
                    content = { Text(
                        localized(kk, "Сформировать накладную", "Жүкқұжат жасау") +
                            " · ${issue.date} · ${issue.amount} ₸",
                    ) },
                )
            }
            index.documents.forEach { note ->
                val latest = index.documents.none { it.issueId == note.issueId && it.revision > note.revision }
                Text("№ ${note.number} · ${note.date} · ${localized(kk, "редакция", "нұсқа")} ${note.revision}")
                actions(busy, error, scope, kk, api, orderId, orderNumber, handleDocumentPdf, downloadOrientation, downloadTarget, note.id)
                // A correction is offered only on the latest revision, only when the index allows
                // corrections, and only while the note's issue is still listed.
                if (latest && index.canCorrect && index.issues.any { it.id == note.issueId }) {
                    TextButton(
                        onClick = {
                            reason.value = ""
                            correction.value = note
                        },
                        enabled = !busy.value,
                        content = { Text(localized(kk, "Создать исправление", "Түзету жасау")) },
                    )
                }
            }
        }
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
    // A non-null downloadTarget holds the document id chosen for saving; it opens the orientation
    // dialog and stays set until confirm or dismiss.
    downloadTarget.value?.let { target ->
        AdaptiveFormAlert(
            onDismissRequest = { downloadTarget.value = null },
            title = { Text(localized(kk, "Ориентация PDF", "PDF бағдары")) },
            text = {
                Column(Modifier.selectableGroup()) {
                    // Iterating the enum entries builds one radio row per orientation, and the
                    // exhaustive when supplies each label.
                    OperationHorecaPdfOrientation.entries.forEach { orientation ->
                        val selected = downloadOrientation.value == orientation
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .selectable(
                                    selected = selected,
                                    role = Role.RadioButton,
                                    onClick = { downloadOrientation.value = orientation },
                                ),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // The radio has no click handler of its own, so the whole row's
                            // selectable modifier handles taps, and the group is read as one radio
                            // set.
                            RadioButton(selected = selected, onClick = null)
                            Text(
                                when (orientation) {
                                    OperationHorecaPdfOrientation.PORTRAIT ->
                                        localized(kk, "Книжная A4", "Тік A4")
                                    OperationHorecaPdfOrientation.LANDSCAPE ->
                                        localized(kk, "Альбомная A4", "Көлденең A4")
                                },
                            )
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        downloadTarget.value = null
                        exportDocument(
                            api, orderId, orderNumber, handleDocumentPdf, kk, scope, busy, error,
                            target, DocumentPdfAction.SAVE, downloadOrientation.value,
                        )
                    },
                    enabled = !busy.value,
                ) { Text(downloadConfirmLabel(kk)) }
            },
            dismissButton = {
                TextButton(onClick = { downloadTarget.value = null }) {
                    Text(downloadCancelLabel(kk))
                }
            },
        )
    }
    // A non-null correction holds the note being corrected and shows the reason dialog for it.
    correction.value?.let { source ->
        AdaptiveFormAlert(
            onDismissRequest = { correction.value = null },
            title = { Text(localized(kk, "Исправление накладной", "Жүкқұжатты түзету")) },
            text = {
                OutlinedTextField(
                    reason.value,
                    { reason.value = it.take(300) },
                    label = { Text(reasonFieldLabel(kk)) },
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        val request = OperationCreateHorecaNote(
                            issueId = source.issueId,
                            supersedesId = source.id,
                            reason = reason.value.trim(),
                        )
                        correction.value = null
                        launchDocument(scope, busy, error, kk) {
                            api.createHorecaNote(orderId, request).getOrThrow()
                            load(api, orderId, state)
                        }
                    },
                    enabled = reason.value.isNotBlank() && !busy.value,
                ) { Text(createCorrectionLabel(kk)) }
            },
            dismissButton = {
                TextButton(onClick = { correction.value = null }) {
                    Text(cancelCorrectionLabel(kk))
                }
            },
        )
    }
}

@Composable
fun HorecaDocumentSettings(
    settings: OperationHorecaNoteSettings?,
    onChanged: (OperationHorecaNoteSettings) -> Unit,
) {
    // Nothing renders without settings or without permission to manage them.
    if (settings == null || !settings.canManage) return
    val api = remember { OptioOperationsApi() }
    val scope = rememberCoroutineScope()
    val kk = OptioStrings.currentLanguage == OptioLanguage.Kk
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(if (kk) "HoReCa жүкқұжаттары" else "Накладные HoReCa", style = MaterialTheme.typography.titleMedium)
        // The button sends the opposite of the current enabled flag. It keeps no copy of the
        // settings, so its label changes only when the caller passes back new settings through
        // onChanged.
        OutlinedButton(
            onClick = {
                busy.value = true
                scope.launch {
                    api.updateHorecaNoteSettings(!settings.enabled)
                        .onSuccess {
                            // On success, an earlier error is cleared and the server's returned
                            // settings go to the caller.
                            error.value = null
                            onChanged(it)
                        }
                        .onFailure { error.value = it.message }
                    busy.value = false
                }
            },
            enabled = !busy.value,
            content = {
                Text(if (settings.enabled) (if (kk) "Өшіру" else "Отключить") else if (kk) "Қосу" else "Включить")
            },
        )
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

/**
 * The kk flag picks the second string; every other language gets the first.
 */
private fun localized(kk: Boolean, ru: String, kz: String): String = if (kk) kz else ru

private suspend fun load(
    api: OptioOperationsApi,
    orderId: String,
    state: MutableState<OperationHorecaNoteIndex?>,
) {
    // getOrThrow makes a failed fetch throw inside launchDocument, so it shows as the section
    // error and the current index stays in place.
    state.value = api.getHorecaNoteIndex(orderId).getOrThrow()
}

private fun launchDocument(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    kk: Boolean,
    action: suspend () -> Unit,
) {
    // The early return drops a second action while one is running. Setting busy before the
    // coroutine starts disables the buttons in the same frame.
    if (busy.value) return
    busy.value = true
    error.value = null
    scope.launch {
        try {
            action()
        } catch (error: CancellationException) {
            throw error
        } catch (exception: Exception) {
            // An exception with no message falls back to a generic localized failure text.
            error.value = exception.message
                ?: localized(kk, "Действие не выполнено", "Әрекет орындалмады")
        } finally {
            // busy is reset on success, on failure and on cancellation, so the buttons never stay
            // disabled.
            busy.value = false
        }
    }
}

/**
 * Draws the four PDF actions for one document id. Open, print and share export at once with no
 * orientation. Download first resets the orientation to portrait and opens the choice dialog
 * through downloadTarget.
 */
@Composable
private fun actions(
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    scope: CoroutineScope,
    kk: Boolean,
    api: OptioOperationsApi,
    orderId: String,
    orderNumber: String,
    handleDocumentPdf: suspend (DocumentPdfAction, String, ByteArray) -> Boolean,
    downloadOrientation: MutableState<OperationHorecaPdfOrientation>,
    downloadTarget: MutableState<String?>,
    id: String,
) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        OutlinedButton(
            onClick = {
                exportDocument(api, orderId, orderNumber, handleDocumentPdf, kk, scope, busy, error, id, DocumentPdfAction.OPEN)
            },
            enabled = !busy.value,
            content = { Text(openButtonLabel(kk)) },
        )
        TextButton(
            onClick = {
                downloadOrientation.value = OperationHorecaPdfOrientation.PORTRAIT
                downloadTarget.value = id
            },
            enabled = !busy.value,
            content = { Text(downloadButtonLabel(kk)) },
        )
        TextButton(
            onClick = {
                exportDocument(api, orderId, orderNumber, handleDocumentPdf, kk, scope, busy, error, id, DocumentPdfAction.PRINT)
            },
            enabled = !busy.value,
            content = { Text(printButtonLabel(kk)) },
        )
        TextButton(
            onClick = {
                exportDocument(api, orderId, orderNumber, handleDocumentPdf, kk, scope, busy, error, id, DocumentPdfAction.SHARE)
            },
            enabled = !busy.value,
            content = { Text(shareButtonLabel(kk)) },
        )
    }
}

/**
 * Fetches a PDF for a document id and gives it to the platform handler for the chosen action, all
 * inside launchDocument. A null orientation is passed straight to the API, while the download
 * dialog always passes one.
 */
private fun exportDocument(
    api: OptioOperationsApi,
    orderId: String,
    orderNumber: String,
    handleDocumentPdf: suspend (DocumentPdfAction, String, ByteArray) -> Boolean,
    kk: Boolean,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    id: String,
    action: DocumentPdfAction,
    orientation: OperationHorecaPdfOrientation? = null,
) {
    launchDocument(scope, busy, error, kk) {
        val bytes = api.getHorecaNotePdf(orderId, id, orientation).getOrThrow()
        // Reject responses that do not start with the PDF signature.
        if (bytes.size < 5 || bytes.decodeToString(startIndex = 0, endIndex = 5) != "%PDF-") {
            throw IllegalStateException(localized(kk, "Некорректный PDF", "PDF жарамсыз"))
        }
        // Replace path separators and control characters so the number is safe in a file name.
        val safeOrder = orderNumber.replace("[/\\\\:\u0000-\u001F]".toRegex(), "_").take(90)
        // The file name keeps a fixed Russian prefix whatever the UI language; only the order
        // number part varies.
        val handled = handleDocumentPdf(
            action,
            "Накладной Хорека номер $safeOrder.pdf",
            bytes,
        )
        // A handler that returns false means the action could not be carried out on this platform.
        // That is raised as an exception so launchDocument shows it as the section error.
        if (!handled) {
            throw IllegalStateException(
                localized(kk, "Операция с PDF недоступна", "PDF әрекеті қолжетімсіз"),
            )
        }
    }
}

/**
 * These label helpers each return one localized button or field caption through localized, so the
 * dialogs and action rows share their wording.
 */
private fun downloadConfirmLabel(kk: Boolean): String =
    localized(kk, "Сохранить", "Сақтау")

private fun downloadCancelLabel(kk: Boolean): String =
    localized(kk, "Отмена", "Бас тарту")

private fun reasonFieldLabel(kk: Boolean): String = localized(kk, "Причина", "Себебі")
private fun createCorrectionLabel(kk: Boolean): String = localized(kk, "Создать", "Жасау")
private fun cancelCorrectionLabel(kk: Boolean): String = localized(kk, "Отмена", "Бас тарту")

private fun openButtonLabel(kk: Boolean): String = localized(kk, "Открыть", "Ашу")
private fun downloadButtonLabel(kk: Boolean): String = localized(kk, "Скачать", "Жүктеу")
private fun printButtonLabel(kk: Boolean): String = localized(kk, "Печать", "Басу")
private fun shareButtonLabel(kk: Boolean): String = localized(kk, "Поделиться", "Бөлісу")
