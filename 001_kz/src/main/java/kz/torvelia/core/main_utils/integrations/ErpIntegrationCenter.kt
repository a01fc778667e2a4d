/*
 * The ERP integration center: the workspace header, one card per connector with its credential,
 * policy, mapping and export actions, and the exchange history (jobs or ID links). Every action
 * opens an ErpForm in one dialog; submitting posts the form's values plus its hidden values to
 * /api/erp/<action> and reloads the workspace. A rotated credential is shown once, here.
 */
package kz.torvelia.core.main_utils.integrations

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.operations.ErpConnector
import kz.torvelia.core.operations.ErpJob
import kz.torvelia.core.operations.ErpWorkspace
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.theme.optioColors

/**
 * The keys are the values matched against policy, job and mapping entities and sent to the server;
 * the map values are only labels. linkedMapOf keeps insertion order, so the first key, "products",
 * is policyForm's default.
 */
internal val entities = linkedMapOf("products" to "Товары", "counterparties" to "Контрагенты", "stock" to "Остатки", "orders" to "Заказы")
/**
 * "DISABLED" is also the mode policyForm shows when a connector has no policy for the chosen
 * entity.
 */
internal val modes = linkedMapOf("DISABLED" to "Выключено", "IMPORT" to "Импорт из ERP", "EXPORT" to "Экспорт в ERP")
/**
 * A status that is missing here is printed raw by the history list.
 */
internal val stateLabels = linkedMapOf("PENDING" to "В очереди", "DONE" to "Выполнено", "FAILED" to "Ошибка", "SKIPPED" to "Пропущено")

/** Entities whose records Optio keeps: the external ERP may not import them. */
internal val optioOwned = setOf("stock", "orders")

/**
 * The mode field starts at the connector's current policy for the entity. Example: a connector
 * whose only policy is stock→IMPORT gives mode IMPORT for entity "stock". With a null entity, the
 * form opens on "products" with DISABLED. The connector id travels as a hidden value, not as an
 * editable field.
 */
internal fun policyForm(connector: ErpConnector, entity: String? = null): ErpForm {
    val chosen = entity ?: entities.keys.first()
    return ErpForm(
        "Правило обмена",
        "policies",
        listOf(
            DraftField("entity", "Сущность", chosen, entities.toList()),
            DraftField("mode", "Режим", connector.policies.firstOrNull { it.entity == chosen }?.mode ?: "DISABLED", modes.toList()),
        ),
        hiddenValues = mapOf("connectorId" to connector.id),
        connector = connector,
    )
}

/**
 * Expects the workspace to list at least one warehouse, because first() supplies the default.
 * formActions adds the visible values after hiddenValues, so the warehouseId picked in the form
 * replaces the hidden one. The empty webhook option lets the profile be cleared.
 */
internal fun endpointForm(workspace: ErpWorkspace, connector: ErpConnector?): ErpForm = ErpForm(
    if (connector == null) "Новая интеграция" else "Подключение",
    "connectors",
    listOf(
        DraftField("name", "Название", connector?.name.orEmpty()),
        DraftField("adapter", "Адаптер", connector?.adapter ?: "1C", listOf("1C" to "1C", "SAP" to "SAP", "WEBHOOK" to "Webhook")),
        DraftField("warehouseId", "Склад", connector?.warehouseId ?: workspace.warehouses.first().id, workspace.warehouses.map { it.id to it.name }),
        DraftField("webhookProfile", "Webhook", connector?.webhookProfile.orEmpty(), listOf("" to "не назначен") + workspace.webhookProfiles.map { it.alias to it.alias }),
    ),
    hiddenValues = connector?.let { mapOf("connectorId" to it.id, "warehouseId" to it.warehouseId) } ?: mapOf("warehouseId" to workspace.warehouses.first().id),
    connector = connector,
)

/**
 * Setting form is what opens the shared dialog in ErpIntegrationCenter. Here it holds the
 * connection form for an existing connector, or for a new one when connector is null.
 */
internal fun erpWorkspaceContentEditor(data: ErpWorkspace, form: MutableState<ErpForm?>, connector: ErpConnector?) {
    form.value = endpointForm(data, connector)
}

/**
 * Keeps what follows the first "HTTP_ERROR:" marker, trimmed; a message without the marker comes
 * back whole, only trimmed. Example: "HTTP_ERROR: 409 conflict" becomes "409 conflict".
 */
internal fun erpError(error: String): String = error.substringAfter("HTTP_ERROR:").trim()

/**
 * Cuts an ISO date-time to the minute and replaces the T with a space, so "yyyy-MM-ddTHH:mm:ss"
 * becomes "yyyy-MM-dd HH:mm". A shorter string is kept whole apart from the T.
 */
internal fun erpStamp(at: String): String = at.take(16).replace('T', ' ')

@Composable
internal fun ErpCard(content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = optioColors().card),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
    }
}

/**
 * The button shows the title plus the label of the current key, or the raw value when no option
 * has that key. Picking an item closes the menu first and then reports the key, not the label.
 */
@Composable
internal fun ErpSelect(title: String, value: String, options: List<Pair<String, String>>, enabled: Boolean = true, onSelect: (String) -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    Box {
        OutlinedButton(onClick = { expanded = true }, enabled = enabled) {
            Text("$title · ${options.firstOrNull { it.first == value }?.second ?: value}")
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            options.forEach { (key, label) -> DropdownMenuItem(text = { Text(label) }, onClick = { expanded = false; onSelect(key) }) }
        }
    }
}

@Composable
internal fun fieldLabel(field: DraftField) = Text(field.title)

@Composable
internal fun resolveButtonLabel() = Text("Открыть Import Center")

@Composable
internal fun jobDataView(job: ErpJob) = Text(job.data.toString(), fontSize = 12.sp)

@Composable
internal fun formActions(
    onClose: () -> Unit,
    form: ErpForm,
    values: SnapshotStateMap<String, String>,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    scope: CoroutineScope,
    submit: suspend (Map<String, String>) -> Result<Unit>,
) {
    // Both buttons are disabled while a submit runs, so the form can't be cancelled or sent twice
    // mid-request.
    TextButton(onClick = onClose, enabled = !busy.value) { Text("Отмена") }
    Button(
        onClick = {
            busy.value = true
            error.value = null
            scope.launch {
                // In map addition the right-hand entries win, so a field edited in the form
                // overrides a hidden value with the same key.
                submit(form.hiddenValues + values.toMap())
                    .onSuccess { onClose() }
                    .onFailure { error.value = erpError(it.message.orEmpty()) }
                // busy is cleared after either outcome; on failure the dialog stays open and shows
                // the text from erpError.
                busy.value = false
            }
        },
        enabled = !busy.value,
    ) { Text(form.title) }
}

/**
 * Holds the workspace, the open form and the last issued credential. Every reload is triggered by
 * bumping reloadKey, which restarts the loading effect.
 */
@Composable
internal fun ErpIntegrationCenter(api: OptioOperationsApi, onOpenImportCenter: (() -> Unit)?) {
    val scope = rememberCoroutineScope()
    var workspace by remember { mutableStateOf<ErpWorkspace?>(null) }
    val form = remember { mutableStateOf<ErpForm?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    var issued by remember { mutableStateOf<String?>(null) }
    val showLinks = remember { mutableStateOf(false) }
    val statusFilter = remember { mutableStateOf("") }
    var reloadKey by remember { mutableIntStateOf(0) }
    LaunchedEffect(reloadKey) {
        // A failed reload keeps the last workspace and only sets error, so the lists stay visible.
        api.getErpWorkspace().onSuccess { workspace = it; error.value = null }.onFailure { error.value = erpError(it.message.orEmpty()) }
    }
    // Copied into a local val so the null check below can smart-cast the delegated state.
    val data = workspace
    // Until the first load succeeds, only the error or an ellipsis is shown. Nothing below is
    // composed, the dialog included.
    if (data == null) {
        Text(error.value ?: "…", color = optioColors().textSecondary)
        return
    }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            // The failed count is the number of jobs with status FAILED. The import-center
            // callback is passed twice: once as it is, and once with a no-op in place of null.
            ErpWorkspaceItem(data, data.jobs.count { it.status == "FAILED" }, onOpenImportCenter, { reloadKey++ }, onOpenImportCenter ?: {}, form, error).invoke(this)
        }
        // The credential card stays until it is hidden, or until any non-rotate action succeeds,
        // since that path sets issued back to null.
        issued?.let { credential ->
            item {
                ErpCard {
                    Text("Новый ключ — сохраните его сейчас, повторно он не показывается")
                    SelectionContainer { Text(credential, color = optioColors().accent) }
                    TextButton(onClick = { issued = null }) { Text("Скрыть") }
                }
            }
        }
        // Keyed by connector id, so each card keeps its item state across reloads.
        items(data.connectors, key = { it.id }) { connector -> ErpConnectorCardItem(connector, data, form).invoke(this) }
        item { ErpHistoryItem(showLinks, data.connectors.firstOrNull(), statusFilter).invoke(this) }
        if (showLinks.value) {
            items(data.mappings) { Text("${entities[it.entity] ?: it.entity} · ${it.internalId} ↔ ${it.externalId} · ${it.origin}", Modifier.padding(horizontal = 14.dp)) }
        } else {
            // A blank filter shows every job; otherwise only jobs whose status equals the filter
            // exactly are shown.
            items(data.jobs.filter { statusFilter.value.isBlank() || it.status == statusFilter.value }, key = { it.id }) { job ->
                Text(
                    "${erpStamp(job.updatedAt)} · ${entities[job.entity] ?: job.entity} · ${job.direction} · ${stateLabels[job.status] ?: job.status}",
                    Modifier.fillMaxWidth().clickable {
                        // Tapping a job opens the resolve form with RETRY preselected and an empty
                        // record ID. The job id goes along as a hidden value.
                        form.value = ErpForm(
                            "Задание обмена",
                            "jobs/resolve",
                            listOf(
                                DraftField("resolution", "Решение", "RETRY", listOf("RETRY" to "Повторить", "LINK" to "Связать с записью", "SKIP" to "Пропустить")),
                                DraftField("internalId", "ID записи Optio"),
                            ),
                            hiddenValues = mapOf("jobId" to job.id),
                            job = job,
                        )
                    }.padding(horizontal = 14.dp, vertical = 6.dp),
                )
            }
        }
    }
    // Values, the busy flag and the error are remembered per form instance, so opening another
    // form resets the fields to that form's initial values.
    form.value?.let { current ->
        val values = remember(current) { mutableStateMapOf<String, String>().apply { current.fields.forEach { put(it.id, it.initial) } } }
        val busy = remember(current) { mutableStateOf(false) }
        val formError = remember(current) { mutableStateOf<String?>(null) }
        Dialog(onDismissRequest = { if (!busy.value) form.value = null }) {
            Card(Modifier.widthIn(max = 560.dp), shape = RoundedCornerShape(12.dp)) {
                ErpFormDialogColumnContent(current, values, onOpenImportCenter, { form.value = null }, data, busy, formError, scope) { sent ->
                    val result = if (current.action == "rotate") {
                        // Rotation uses its own call, with the connectorId from the sent map
                        // (empty if absent), and keeps the returned credential for the one-time
                        // card.
                        api.rotateErpCredential(sent["connectorId"].orEmpty()).map { issued = it.credential }
                    } else {
                        // Every other action goes to the generic endpoint named by the form's
                        // action and hides any earlier credential.
                        api.postErpAction(current.action, sent).map { issued = null }
                    }
                    // Only a success reloads the workspace; the result is returned unchanged
                    // either way.
                    if (result.isSuccess) reloadKey++
                    result
                }.invoke(this)
            }
        }
    }
}
