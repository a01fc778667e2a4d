/*
 * Shows a dialog that either collects a new warehouse's name, address, branch and default flag and
 * submits it, or, when WarehouseCreation reports a pending request for the session owner, offers
 * to resend or cancel that request. Branches come from OptioOperationsApi and are narrowed to the
 * active ones of the session's organization. The pending request and the cancelling flag are
 * reread from WarehouseCreation each time recoveryTick is incremented. Submit and cancel run on
 * the composition's coroutine scope, both gated by isSubmitting, and report a resulting warehouse
 * through onCreated. All dialog state is keyed on the session snapshot.
 */
package kz.torvelia.core.main_utils.warehouse

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.AdaptiveFormAlert
import kz.torvelia.core.operations.OperationBranchDto
import kz.torvelia.core.operations.OperationUpsertWarehouseRequest
import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.WarehouseCreation

/**
 * onDismiss is never invoked while isSubmitting is true: the dismiss request is ignored and the
 * Cancel button is disabled. onCreated can be reached from both the submit path and the cancel
 * path.
 */
@Composable
fun WarehouseCreationDialog(onDismiss: () -> Unit, onCreated: (OperationWarehouseDto) -> Unit) {
    // Collecting the snapshot as state makes a new session value recompose this function, and the
    // key block below then rebuilds all remembered state for it.
    val sessionState = OptioCoreSessionStore.snapshot.collectAsState()
    // All dialog state is reset when the session changes.
    key(sessionState.value) {
        val session = sessionState.value
        val scope = rememberCoroutineScope()
        // remember has no keys here because the enclosing key block already discards it on a
        // session change, so the API always belongs to the current session.
        val api = remember { OptioOperationsApi(session = session) }
        // Incremented after every submit or cancel attempt so that the two recovery lookups keyed
        // on it run again and show the latest stored state.
        var recoveryTick by remember { mutableStateOf(0) }
        // Kept as a Result. A thrown read becomes a failure, which shows the blocking message and
        // keeps the confirm button disabled. A null session or owner gives success(null), which
        // shows the empty new-warehouse form.
        val recoveryEscrow = remember(recoveryTick) {
            runCatching { session?.owner?.let { WarehouseCreation.pending(it) } }
        }
        // Both a failed read and a missing owner count as not cancelling, so only a confirmed true
        // switches the screen to the retry-cancellation wording.
        val cancellationState = remember(recoveryTick) {
            runCatching { session?.owner?.let { WarehouseCreation.cancelling(it) } ?: false }.getOrDefault(false)
        }
        var name by remember { mutableStateOf("") }
        var address by remember { mutableStateOf("") }
        var makeDefault by remember { mutableStateOf(false) }
        var branches by remember { mutableStateOf(emptyList<OperationBranchDto>()) }
        // An empty string means no branch is chosen. It is not cleared on reload, so a stale id
        // can remain; Create stays disabled until that id matches a loaded branch.
        var selectedBranchId by remember { mutableStateOf("") }
        // Starts as true so the loading notice appears, and Create stays disabled, until the first
        // fetch finishes.
        var isLoading by remember { mutableStateOf(true) }
        var isSubmitting by remember { mutableStateOf(false) }
        // A single message slot shared by branch loading, submission and cancellation; the last
        // failure overwrites earlier ones.
        var error by remember { mutableStateOf<String?>(null) }
        var reloadKey by remember { mutableStateOf(0) }
        // Runs on first composition and again each time reloadKey changes; a restart cancels the
        // earlier effect.
        LaunchedEffect(reloadKey) {
            isLoading = true
            api.listBranches().onSuccess { loaded ->
                branches = loaded.filter { it.isActive && it.organizationId == session?.organizationId }
                // A branch is chosen automatically only when exactly one is left after filtering.
                // With zero or several, the user must tap a chip.
                if (branches.size == 1) selectedBranchId = branches.single().id
                // A successful load clears any earlier error, including one left by a failed
                // submit or cancel.
                error = null
            }.onFailure {
                error = localizedUiText(
                    "Не удалось загрузить филиалы. Повторите загрузку.",
                    "Филиалдарды жүктеу мүмкін болмады. Қайталап көріңіз.",
                    "Could not load branches. Try again.",
                    "Subeler yuklenemedi. Yeniden deneyin.",
                )
            }
            // Set after either outcome, so the reload button and Create can be enabled again.
            isLoading = false
        }
        // This is null both when nothing is pending and when the read failed; the failure case is
        // checked separately through isFailure.
        val savedRequest = recoveryEscrow.getOrNull()
        AdaptiveFormAlert(
            { if (!isSubmitting) onDismiss() },
            isSubmitting,
            title = {
                Text(if (savedRequest != null) {
                    localizedUiText(
                        "Незавершённое создание склада",
                        "Қойма құру аяқталмады",
                        "Unfinished warehouse creation",
                        "Tamamlanmamis depo olusturma",
                    )
                } else {
                    localizedUiText(
                        "Новый склад",
                        "Жаңа қойма",
                        "New warehouse",
                        "Yeni depo",
                    )
                })
            },
            text = {
                Column(
                    modifier = Modifier.fillMaxWidth().heightIn(max = 480.dp).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The form still appears under this message because savedRequest is null, but
                    // canSubmit requires recoveryEscrow.isSuccess, so nothing can be sent.
                    if (recoveryEscrow.isFailure) {
                        Text(localizedUiText(
                            "Не удалось прочитать сохранённый запрос. Создание заблокировано; обратитесь в поддержку.",
                            "Сақталған сұрауды оқу мүмкін болмады. Құру бұғатталды; қолдауға хабарласыңыз.",
                            "Could not read the saved request. Creation is blocked; contact support.",
                            "Kayitli istek okunamadi. Olusturma engellendi; destekle iletisime gecin.",
                        ))
                    }
                    if (savedRequest != null) {
                        Text(localizedUiText("Склад: {name}", "Қойма: {name}", "Warehouse: {name}", "Depo: {name}", "name" to savedRequest.name))
                        // Falls back to the raw branch id when branches have not loaded yet or the
                        // saved branch was filtered out.
                        val branchName = branches.firstOrNull { it.id == savedRequest.branchId }?.name ?: savedRequest.branchId
                        Text(localizedUiText("Филиал: {branch}", "Филиал: {branch}", "Branch: {branch}", "Sube: {branch}", "branch" to branchName))
                        // When cancellation is in progress, confirm is also disabled by
                        // !cancellationState, so this button is the only action that can move
                        // forward.
                        Text(if (cancellationState) {
                            localizedUiText(
                                "Отмена ещё не подтверждена. Повторите отмену; новый склад не будет отправлен.",
                                "Бас тарту әлі расталмады. Қайталаңыз; жаңа қойма жіберілмейді.",
                                "Cancellation is not confirmed yet. Retry it; a new warehouse will not be sent.",
                                "Iptal henuz onaylanmadi. Tekrar deneyin; yeni depo gonderilmeyecek.",
                            )
                        } else {
                            localizedUiText(
                                "Повторится прежний запрос. Не создавайте склад заново, пока результат не подтверждён.",
                                "Алдыңғы сұрау қайталанады. Нәтиже расталғанша қойманы қайта құрмаңыз.",
                                "The previous request will be retried. Do not create the warehouse again until the result is confirmed.",
                                "Onceki istek yeniden denenecek. Sonuc onaylanana kadar depoyu yeniden olusturmayin.",
                            )
                        })
                        TextButton(
                            onClick = {
                                isSubmitting = true
                                scope.launch {
                                    // A missing session or owner becomes a failure, so the error
                                    // path runs instead of throwing inside the coroutine.
                                    val cancellation = session?.owner?.let { WarehouseCreation.cancel(session) }
                                        ?: Result.failure(IllegalStateException())
                                    when {
                                        cancellation.isSuccess -> {
                                            // A successful cancel may still return a warehouse; a
                                            // non-null result goes to onCreated, and a null one
                                            // only resets the form.
                                            cancellation.getOrThrow().warehouse?.let(onCreated)
                                            // Only the text fields and the checkbox are cleared.
                                            // The selected branch and any earlier error are kept.
                                            name = ""
                                            address = ""
                                            makeDefault = false
                                            // Rereads the pending state, so the view returns to
                                            // the empty form once WarehouseCreation no longer
                                            // reports a saved request.
                                            recoveryTick += 1
                                        }
                                        cancellation.isFailure -> {
                                            error = localizedUiText(
                                                "Отмена не подтверждена. Проверьте соединение и повторите отмену; склад пока не создан.",
                                                "Бас тарту расталмады. Байланысты тексеріп, қайталаңыз; қойма әлі жасалмаған.",
                                                "Cancellation is not confirmed. Check the connection and retry it; no warehouse was created.",
                                                "İptal onaylanmadı. Bağlantıyı kontrol edip tekrar deneyin; depo henüz oluşturulmadı.",
                                            )
                                            // Rereads the cancelling flag so that, if it is now
                                            // true, the wording and this button's label switch to
                                            // the retry variant.
                                            recoveryTick += 1
                                        }
                                    }
                                    // Runs after both branches, because the when covers both
                                    // isSuccess and isFailure.
                                    isSubmitting = false
                                }
                            },
                            enabled = !isSubmitting,
                        ) {
                            Text(
                                if (cancellationState) {
                                    localizedUiText(
                                        "Повторить надёжную отмену",
                                        "Сенімді бас тартуды қайталау",
                                        "Retry reliable cancellation",
                                        "Güvenilir iptali tekrar dene",
                                    )
                                } else {
                                    localizedUiText(
                                        "Отменить запрос и не создавать склад",
                                        "Сұрауды тоқтатып, қоймаларды жасамау",
                                        "Cancel request and do not create a warehouse",
                                        "İsteği iptal et ve depo oluşturma",
                                    )
                                },
                            )
                        }
                        Text(
                            localizedUiText(
                                "Если склад уже создан, он сохранится. Отмена не удаляет существующие склады.",
                                "Қойма бұрыннан құрылған болса, ол сақталады. Бас тарту бар қоймаларды жоймайды.",
                                "If the warehouse already exists, it will remain. Cancellation does not delete existing warehouses.",
                                "Depo zaten olusturulduysa korunur. Iptal mevcut depolari silmez.",
                            ),
                        )
                    } else {
                        // Only the name is single-line. It is trimmed and must not be blank before
                        // submitting, so "   " leaves Create disabled.
                        OutlinedTextField(name, { name = it }, enabled = !isSubmitting, singleLine = true, label = {
                            Text(localizedUiText("Название", "Атауы", "Name", "Ad"))
                        })
                        OutlinedTextField(address, { address = it }, enabled = !isSubmitting, label = {
                            Text(localizedUiText("Адрес", "Мекенжайы", "Address", "Adres"))
                        })
                        Text(localizedUiText(
                            "Выберите филиал",
                            "Филиалды таңдаңыз",
                            "Select a branch",
                            "Bir sube secin",
                        ))
                        if (isLoading) Text(localizedUiText(
                            "Загрузка филиалов…",
                            "Филиалдар жүктелуде…",
                            "Loading branches…",
                            "Subeler yukleniyor…",
                        ))
                        // Single selection: each chip is selected when its id equals
                        // selectedBranchId, and tapping one replaces that id.
                        branches.forEach { branch ->
                            FilterChip(selectedBranchId == branch.id, { selectedBranchId = branch.id }, label = { Text(branch.name) }, enabled = !isSubmitting)
                        }
                        // Checked only after loading finishes, so the empty-list notice does not
                        // flash during a fetch.
                        if (!isLoading && branches.isEmpty()) {
                            Text(localizedUiText(
                                "Нет доступных филиалов. Сначала создайте филиал или проверьте доступ.",
                                "Қолжетімді филиал жоқ. Алдымен филиал құрыңыз немесе қолжетімділікті тексеріңіз.",
                                "No branches are available. Create a branch first or check access.",
                                "Kullanilabilir sube yok. Once bir sube olusturun veya erisimi kontrol edin.",
                            ))
                        }
                        Row {
                            Checkbox(makeDefault, { makeDefault = it }, enabled = !isSubmitting)
                            Text(localizedUiText(
                                "Основной склад филиала",
                                "Филиалдың негізгі қоймасы",
                                "Branch default warehouse",
                                "Subenin varsayilan deposu",
                            ))
                        }
                    }
                    // Shown in both the form view and the saved-request view, since all three
                    // failure paths write to the same slot.
                    error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    // Incrementing reloadKey restarts the LaunchedEffect. The button is disabled
                    // while loading or submitting, so clicks cannot pile up.
                    TextButton(onClick = { reloadKey += 1 }, enabled = !isSubmitting && !isLoading) {
                        Text(localizedUiText(
                            "Загрузить филиалы заново",
                            "Филиалдарды қайта жүктеу",
                            "Reload branches",
                            "Şubeleri yeniden yükle",
                        ))
                    }
                }
            },
            confirmButton = {
                val requestSaved = savedRequest != null
                val canSubmit = session != null && !isSubmitting && !cancellationState && recoveryEscrow.isSuccess && (requestSaved || (!isLoading && name.isNotBlank() && branches.any { it.id == selectedBranchId }))
                Button(
                    onClick = {
                        isSubmitting = true
                        // A saved request is resumed as is; otherwise a new one is built with a fresh key.
                        val request = if (savedRequest != null) null else OperationUpsertWarehouseRequest(
                            name = name.trim(),
                            address = address.trim(),
                            branchId = selectedBranchId,
                            isDefault = makeDefault,
                            idempotencyKey = api.newIdempotencyKey("warehouse"),
                        )
                        scope.launch {
                            // The button was enabled only with a session, no running action, no
                            // cancellation in progress, a readable saved state, and either a saved
                            // request or a finished load with a non-blank name and a selected
                            // branch in the current list. Inside runCatching, checkNotNull turns a
                            // missing owner into a failure rather than a crash.
                            val result = runCatching {
                                val owner = checkNotNull(session?.owner)
                                // A null request tells WarehouseCreation to resume the saved one.
                                // Otherwise the trimmed values and the new idempotency key are
                                // captured at click time, before the coroutine starts.
                                WarehouseCreation.submit(request, session).getOrThrow()
                            }
                            // On success the warehouse goes to onCreated and the dialog state is
                            // left as it is; the caller decides whether to close the dialog.
                            if (result.isSuccess) onCreated(result.getOrThrow()) else {
                                error = localizedUiText(
                                    "Не удалось открыть склад для вашего филиала. Повторите отправку с тем же запросом.",
                                    "Қойманы сіздің филиалыңыз үшін ашу мүмкін болмады. Сол сұрауды қайта жіберіңіз.",
                                    "Could not open the warehouse for your branch. Retry submission with the same request.",
                                    "Depo şubeniz için açılamadı. Aynı isteği yeniden gönderin.",
                                )
                                // Rereads the pending state, so if WarehouseCreation now holds a
                                // request, the dialog switches to the saved-request view with
                                // retry and cancel.
                                recoveryTick += 1
                            }
                            // Cleared after both outcomes, which re-enables the inputs and
                            // buttons.
                            isSubmitting = false
                        }
                    },
                    enabled = canSubmit,
                ) {
                    // The branches are checked in order. The combined requestSaved && isSubmitting
                    // case must come first, or the plain requestSaved case would match before it.
                    Text(when {
                        requestSaved && isSubmitting -> localizedUiText(
                            "Обработка сохранённого запроса…",
                            "Сақталған сұрау өңделуде…",
                            "Processing the saved request…",
                            "Kayıtlı istek işleniyor…",
                        )
                        requestSaved -> localizedUiText(
                            "Повторить отправку запроса",
                            "Сұрауды қайта жіберу",
                            "Retry request submission",
                            "İsteği yeniden gönder",
                        )
                        isSubmitting -> localizedUiText(
                            "Отправка…",
                            "Жіберілуде…",
                            "Submitting…",
                            "Gönderiliyor…",
                        )
                        else -> localizedUiText(
                            "Создать",
                            "Құру",
                            "Create",
                            "Oluştur",
                        )
                    })
                }
            },
            dismissButton = { TextButton(onDismiss, enabled = !isSubmitting) { Text(localizedUiText("Отмена", "Болдырмау", "Cancel", "İptal")) } },
        )
    }
}
