/*
 * The integrations section: the 1C reconciliation center, the ERP integration center and the Kaspi
 * payment reconciliation, one tab each. The 1C pane keeps the summary, loading flag, error and last
 * action status as the IntegrationTokens effects expect them and hands ReconciliationCenterScreen a
 * presentation state built from them; the refresh/run/submit functions below are what those effects
 * call. The provider tokens tab edits each IntegrationAccount: a saved token is never shown again,
 * only whether one is saved.
 */
package kz.torvelia.core.main_utils.integrations

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.Alignment
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kz.torvelia.core.operations.OperationFinanceKaspiReconciliationDto
import kz.torvelia.core.operations.OperationReconciliationActionResultDto
import kz.torvelia.core.operations.OperationReconciliationIgnoreRequest
import kz.torvelia.core.operations.OperationReconciliationMapRequest
import kz.torvelia.core.operations.OperationReconciliationMismatchDto
import kz.torvelia.core.operations.OperationReconciliationReplayRequest
import kz.torvelia.core.operations.OperationReconciliationRunRequest
import kz.torvelia.core.operations.OperationReconciliationSummaryDto
import kz.torvelia.core.operations.OptioOperationsApi

/**
 * One api client is remembered for the whole screen and shared by all four panes. Tab 3, or any
 * other index, falls through to the provider tokens pane.
 */
@Composable
fun IntegrationCenterScreen(onOpenImportCenter: (() -> Unit)? = null) {
    val api = remember { OptioOperationsApi() }
    var tab by remember { mutableIntStateOf(0) }
    Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // reconciliationText takes the titles in Russian, Kazakh, English and Turkish order;
            // "ERP" is the same in every language.
            listOf(
                reconciliationText("Сверка 1C", "1C салыстыруы", "1C reconciliation", "1C mutabakati"),
                "ERP",
                reconciliationText("Сверка Kaspi", "Kaspi салыстыруы", "Kaspi reconciliation", "Kaspi mutabakati"),
                reconciliationText("Токены провайдеров", "Провайдер токендері", "Provider tokens", "Saglayici anahtarlari"),
            ).forEachIndexed { index, title -> FilterChip(tab == index, { tab = index }, { Text(title) }) }
        }
        // Only the selected pane is in the composition, so leaving a tab drops its remembered
        // state, and coming back loads it afresh.
        when (tab) {
            0 -> OneCReconciliationPane(api)
            1 -> ErpIntegrationCenter(api, onOpenImportCenter)
            2 -> KaspiReconciliationPane(api)
            else -> IntegrationAccountsPane(api)
        }
    }
}

@Composable
private fun OneCReconciliationPane(api: OptioOperationsApi) {
    val scope = rememberCoroutineScope()
    // These are MutableState objects rather than delegated vars because the suspend helpers below
    // receive them and write to them directly.
    val oneCLoading = remember { mutableStateOf(false) }
    val oneCError = remember { mutableStateOf("") }
    val oneCActionStatus = remember { mutableStateOf("") }
    val oneCReconciliation = remember { mutableStateOf<OperationReconciliationSummaryDto?>(null) }
    // view holds only what the user picks, such as filters and selection. Summary, loading, error
    // and status are written over it on every composition from the states above.
    var view by remember { mutableStateOf(ReconciliationCenterPresentationState()) }
    // Loads once when the pane enters the composition.
    LaunchedEffect(Unit) { integrationTokensOneCRefreshEffect(api, oneCLoading, oneCError, oneCReconciliation) }
    val summary = oneCReconciliation.value
    // Blank error and status strings become null here, so an empty string never reaches the center
    // screen as a message.
    val state = view.copy(
        summary = summary,
        loading = oneCLoading.value,
        error = oneCError.value.ifBlank { null },
        actionStatus = oneCActionStatus.value.ifBlank { null },
        // The selection follows the latest copy of the mismatch, so its status and actions are current.
        selectedMismatch = view.selectedMismatch?.let { picked -> summary?.mismatches?.firstOrNull { it.mismatchId == picked.mismatchId } },
    )
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
        ReconciliationCenterScreen(
            state = state,
            onStateChange = { view = it },
            onRefresh = { scope.launch { integrationTokensOneCRefreshSecondEffect(api, oneCLoading, oneCError, oneCReconciliation) } },
            onRun = { scope.launch { integrationTokensOneCRunEffect(api, oneCLoading, oneCActionStatus, oneCError, oneCReconciliation) } },
            onAction = { mismatch, action, externalId, reason ->
                scope.launch {
                    integrationTokensOneCSubmitEffect(mismatch, action, externalId, reason, api, oneCActionStatus, oneCLoading, oneCError, oneCReconciliation)
                }
            },
        )
    }
}

/**
 * Sets loading, fetches the "1c" summary, then clears loading. A success replaces the summary and
 * clears the error. A failure keeps the previous summary and stores the message, or an empty
 * string when the exception has none.
 */
internal suspend fun refreshOneCReconciliation(
    api: OptioOperationsApi,
    oneCLoading: MutableState<Boolean>,
    oneCError: MutableState<String>,
    oneCReconciliation: MutableState<OperationReconciliationSummaryDto?>,
) {
    oneCLoading.value = true
    api.getReconciliationSummary("1c")
        .onSuccess { oneCReconciliation.value = it; oneCError.value = "" }
        .onFailure { oneCError.value = it.message.orEmpty() }
    oneCLoading.value = false
}

/**
 * Runs a reconciliation and then always refreshes the summary, so the list reflects server state
 * even when the run call failed. Example: status DONE with 10 matched and 2 mismatches gives
 * "Reconciliation DONE: 10 matched, 2 mismatches" in English.
 */
internal suspend fun runOneCReconciliation(
    api: OptioOperationsApi,
    oneCLoading: MutableState<Boolean>,
    oneCActionStatus: MutableState<String>,
    oneCError: MutableState<String>,
    oneCReconciliation: MutableState<OperationReconciliationSummaryDto?>,
) {
    oneCLoading.value = true
    // A key with the prefix "reconciliation-run" is requested on each call and sent with the run
    // request.
    val runResult = api.runReconciliation(OperationReconciliationRunRequest(idempotencyKey = api.newIdempotencyKey("reconciliation-run")))
        .onSuccess { run ->
            oneCActionStatus.value = reconciliationText(
                "Сверка {status}: совпало {matched}, расхождений {mismatches}",
                "Салыстыру {status}: сәйкес {matched}, айырмашылық {mismatches}",
                "Reconciliation {status}: {matched} matched, {mismatches} mismatches",
                "Mutabakat {status}: {matched} eslesen, {mismatches} uyusmazlik",
                "status" to run.status, "matched" to run.matchedCount.toString(), "mismatches" to run.mismatchCount.toString(),
            )
        }
        .onFailure { oneCError.value = it.message.orEmpty() }
    // The refresh runs whatever the run result was, and it also resets loading to false.
    refreshOneCReconciliation(api, oneCLoading, oneCError, oneCReconciliation)
    // A successful refresh clears the error, so a failed run's message is written again here to
    // outlast it.
    runResult.exceptionOrNull()?.let { oneCError.value = it.message.orEmpty() }
}

/**
 * Sends one mismatch action with a key prefixed "reconciliation-" plus the action, and refreshes
 * only when the action succeeds.
 */
internal suspend fun submitOneCAction(
    api: OptioOperationsApi,
    oneCActionStatus: MutableState<String>,
    oneCLoading: MutableState<Boolean>,
    oneCError: MutableState<String>,
    oneCReconciliation: MutableState<OperationReconciliationSummaryDto?>,
    mismatch: OperationReconciliationMismatchDto,
    action: String,
    externalId: String,
    reason: String,
) {
    oneCLoading.value = true
    val key = api.newIdempotencyKey("reconciliation-$action")
    // Only the Map and Replay wire values are matched; any other action string is sent as an
    // ignore. Map is the only request that carries externalId.
    val result: Result<OperationReconciliationActionResultDto> = when (action) {
        ReconciliationActionKind.Map.wireValue -> api.mapReconciliationMismatch(mismatch.mismatchId, OperationReconciliationMapRequest(key, externalId, reason))
        ReconciliationActionKind.Replay.wireValue -> api.replayReconciliationMismatch(mismatch.mismatchId, OperationReconciliationReplayRequest(key, reason))
        else -> api.ignoreReconciliationMismatch(mismatch.mismatchId, OperationReconciliationIgnoreRequest(key, reason))
    }
    result
        .onSuccess { done ->
            val event = done.auditEvent
            // Without an audit event, the status line is just the resulting status. With one, it
            // joins action label, entity type, old → new status, reason and actor with " · ".
            oneCActionStatus.value = if (event == null) done.resultingStatus
            else "${reconciliationActionLabel(event.actionType)} · ${event.entityType} · ${event.oldStatus} → ${event.newStatus} · ${event.reason} · ${event.actor}"
            oneCError.value = ""
        }
        .onFailure { oneCError.value = it.message.orEmpty() }
    // Loading is cleared before the refresh, which sets it again for its own request.
    oneCLoading.value = false
    if (result.isSuccess) refreshOneCReconciliation(api, oneCLoading, oneCError, oneCReconciliation)
}

/** Entity and severity chips over the mismatch list. */
@Composable
internal fun ReconciliationFilterBar(
    state: ReconciliationCenterPresentationState,
    onSearchChange: (String) -> Unit,
    onStatusChange: (String) -> Unit,
) {
    // Entity chips form the first row and severity chips the second; each row wraps as needed.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            state.entities.forEach { entity ->
                val title = state.summary?.entities?.firstOrNull { it.entityType == entity }?.displayName ?: reconciliationFilterLabel(entity)
                // The label prefers the summary's display name for that entity type and falls back
                // to reconciliationFilterLabel. A tap passes the entity key to onSearchChange,
                // while severity chips report through onStatusChange.
                FilterChip(state.selectedEntity == entity, { onSearchChange(entity) }, { Text(title) })
            }
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            state.severities.forEach { severity ->
                FilterChip(state.selectedSeverity == severity, { onStatusChange(severity) }, { Text(reconciliationFilterLabel(severity)) })
            }
        }
    }
}

/** The last action's audit record, as the backend wrote it. */
@Composable
internal fun ReconciliationAuditPanel(actionStatus: String?) {
    // A null status shows the "no actions yet" placeholder in the current language.
    Column(
        Modifier.fillMaxWidth().background(rcSoft(), RoundedCornerShape(8.dp)).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        Text(reconciliationText("Журнал действий", "Әрекеттер журналы", "Action audit", "Islem denetimi"), color = rcTextPrimary(), fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Text(
            actionStatus ?: reconciliationText("Действий пока не было.", "Әзірге әрекет болған жоқ.", "No actions yet.", "Henuz islem yok."),
            color = rcTextSecondary(),
            fontSize = 12.sp,
        )
    }
}

/**
 * Same pattern as the 1C refresh: a failure keeps the previous rows and sets the message; a
 * success replaces the rows and clears the message.
 */
internal suspend fun refreshKaspiReconciliation(
    api: OptioOperationsApi,
    kaspiLoading: MutableState<Boolean>,
    kaspiError: MutableState<String>,
    kaspiRows: MutableState<List<OperationFinanceKaspiReconciliationDto>>,
) {
    kaspiLoading.value = true
    api.getKaspiReconciliation()
        .onSuccess { kaspiRows.value = it; kaspiError.value = "" }
        .onFailure { kaspiError.value = it.message.orEmpty() }
    kaspiLoading.value = false
}

@Composable
private fun KaspiReconciliationPane(api: OptioOperationsApi) {
    val scope = rememberCoroutineScope()
    val kaspiLoading = remember { mutableStateOf(false) }
    val kaspiError = remember { mutableStateOf("") }
    val kaspiRows = remember { mutableStateOf(emptyList<OperationFinanceKaspiReconciliationDto>()) }
    // Loads once when the tab opens; the button below reloads on demand.
    LaunchedEffect(Unit) { integrationTokensKaspiRefreshEffect(api, kaspiLoading, kaspiError, kaspiRows) }
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(reconciliationText("Платежи Kaspi по чекам", "Чектер бойынша Kaspi төлемдері", "Kaspi payments by receipt", "Fislere gore Kaspi odemeleri"), fontSize = 18.sp, fontWeight = FontWeight.Bold, color = rcTextPrimary())
            // Disabled while loading, so this button can't start a second refresh on top of a
            // running one.
            TextButton(onClick = { scope.launch { integrationTokensKaspiRefreshSecondEffect(api, kaspiLoading, kaspiError, kaspiRows) } }, enabled = !kaspiLoading.value) {
                Text(reconciliationText("Обновить", "Жаңарту", "Refresh", "Yenile"))
            }
        }
        // The error line sits above the rows; after a failed refresh, the previous rows are still
        // listed under it.
        if (kaspiError.value.isNotBlank()) Text(kaspiError.value, color = rcDanger())
        // Because this checks only the list, the text also shows during the first load and after a
        // failure that left no rows.
        if (kaspiRows.value.isEmpty()) Text(reconciliationText("Платежей Kaspi нет.", "Kaspi төлемдері жоқ.", "No Kaspi payments.", "Kaspi odemesi yok."), color = rcTextSecondary())
        kaspiRows.value.forEach { row ->
            Row(Modifier.fillMaxWidth().background(rcSoft(), RoundedCornerShape(8.dp)).padding(10.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The label falls back from receipt number to receipt id to payment id, skipping
                // each one that is blank.
                Text(row.receiptNumber.ifBlank { row.receiptId.ifBlank { row.paymentId } }, Modifier.weight(1f), color = rcTextPrimary())
                Text("${row.expectedAmountTenge} ₸ / ${row.paidAmountTenge} ₸", color = rcTextPrimary())
                // Any nonzero difference, over or under, gets the warning colour.
                Text("Δ ${row.differenceTenge} ₸", color = if (row.differenceTenge == 0L) rcSuccess() else rcWarning())
                // Only the exact status "MATCHED" is green; every other value is shown in the
                // danger colour.
                Text(row.status, color = if (row.status == "MATCHED") rcSuccess() else rcDanger())
            }
        }
    }
}

/** What a provider account still lacks before it can be switched on. */
internal fun integrationReadiness(account: IntegrationAccount): List<IntegrationReadinessCheck> = listOf(
    IntegrationReadinessCheck(
        reconciliationText("Токен", "Токен", "Token", "Anahtar"),
        if (account.tokenSaved) reconciliationText("сохранён", "сақталды", "saved", "kayitli") else reconciliationText("не сохранён", "сақталмаған", "not saved", "kayitli degil"),
        account.tokenSaved,
    ),
    IntegrationReadinessCheck(reconciliationText("Включено", "Қосулы", "Enabled", "Etkin"), account.status, account.enabled),
)

@Composable
private fun IntegrationAccountsPane(api: OptioOperationsApi) {
    val scope = rememberCoroutineScope()
    var accounts by remember { mutableStateOf(emptyList<IntegrationAccount>()) }
    var error by remember { mutableStateOf("") }
    // Loads the accounts once; on failure the list stays empty and only the message shows.
    LaunchedEffect(Unit) { api.listIntegrationAccounts().onSuccess { accounts = it }.onFailure { error = it.message.orEmpty() } }
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        if (error.isNotBlank()) Text(error, color = rcDanger())
        // Each card's draft is remembered with the saved account as its key. After a save swaps in
        // the server's copy, that draft restarts from it, while other cards keep their unsaved
        // edits.
        accounts.forEach { saved ->
            var draft by remember(saved) { mutableStateOf(saved) }
            Column(
                Modifier.fillMaxWidth().background(rcSoft(), RoundedCornerShape(8.dp)).padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The header and readiness lines read saved, not draft, so they show the stored
                // state until a save succeeds. An unsaved tick of the checkbox doesn't change
                // them.
                Text("${saved.provider} · ${saved.purpose} · ${saved.status}", color = rcTextPrimary(), fontWeight = FontWeight.Bold)
                integrationReadiness(saved).forEach { check ->
                    Text("${check.title}: ${check.detail}", color = if (check.ready) rcSuccess() else rcWarning(), fontSize = 12.sp)
                }
                // The field is masked with PasswordVisualTransformation; what is typed goes into
                // draft.token and is sent with the rest of the draft.
                OutlinedTextField(draft.token, { draft = draft.copy(token = it) }, Modifier.fillMaxWidth(), singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    label = { Text(reconciliationText("Новый токен API", "Жаңа API токені", "New API token", "Yeni API anahtari")) })
                OutlinedTextField(draft.merchantId, { draft = draft.copy(merchantId = it) }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("Merchant ID") })
                OutlinedTextField(draft.webhookUrl, { draft = draft.copy(webhookUrl = it) }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("Webhook URL") })
                // The daily limit is free text and is sent as typed; this pane does not check it.
                OutlinedTextField(draft.dailyLimit, { draft = draft.copy(dailyLimit = it) }, Modifier.fillMaxWidth(), singleLine = true,
                    label = { Text(reconciliationText("Дневной лимит, ₸", "Күндік лимит, ₸", "Daily limit, ₸", "Gunluk limit, ₸")) })
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Checkbox(draft.enabled, { draft = draft.copy(enabled = it) })
                    Text(reconciliationText("Включено", "Қосулы", "Enabled", "Etkin"), color = rcTextPrimary())
                    // Allowed roles are shown sorted and can't be edited here.
                    Text(saved.allowedRoles.sorted().joinToString(", "), color = rcTextSecondary(), fontSize = 12.sp)
                    // Save sends the whole draft. A success replaces the account with the same id
                    // and clears the error; a failure keeps the draft and shows the message.
                    Button(onClick = {
                        scope.launch {
                            api.saveIntegrationAccount(draft)
                                .onSuccess { updated -> accounts = accounts.map { if (it.id == updated.id) updated else it }; error = "" }
                                .onFailure { error = it.message.orEmpty() }
                        }
                    }) { Text(reconciliationText("Сохранить", "Сақтау", "Save", "Kaydet")) }
                }
            }
        }
    }
}
