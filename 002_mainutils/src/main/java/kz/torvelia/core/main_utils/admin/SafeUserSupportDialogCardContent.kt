/*
 * Renders the support panel of an admin user card for one user row: session list, sign-out,
 * temporary block, recovery delivery, read-only viewing and an entry point to TOTP recovery. All
 * state is held in MutableState objects and a map passed in by the caller; Content reads them
 * during composition and writes them from click handlers, so every change recomposes the card.
 * Action buttons never call the server directly; each one only stages a name and number in
 * pendingAction. A confirmation block then appears, and its Confirm button hands the staged pair,
 * the audit reason, the chosen session id and retryKeys to runAction. The retry button reloads
 * supportState through refreshSupportState.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.auth.api.AdminUserSupportStateDto
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.auth.api.SessionDto
import kz.torvelia.core.i18n.localizedUiText
import java.util.UUID
import kotlinx.coroutines.launch
import kz.torvelia.core.formatPlatformDateTime

/**
 * Holds no state of its own; every field is shared with the caller, and retryKeys, scope, api and
 * the callbacks are only passed through to runAction or refreshSupportState.
 */
internal class SafeUserSupportDialogCardContent(
    private val showTotpRecovery: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val api: OptioAuthApi,
    private val row: AdminUserRow,
    private val supportState: MutableState<AdminUserSupportStateDto?>,
    private val onError: (Throwable) -> Unit,
    private val reason: MutableState<String>,
    private val pendingAction: MutableState<Pair<String, Int>?>,
    private val onDismiss: () -> Unit,
    private val runningAction: MutableState<String?>,
    private val localMessage: MutableState<String?>,
    private val pendingSessionId: MutableState<String?>,
    private val retryKeys: MutableMap<String, String>,
    private val onMessage: (String) -> Unit,
    private val onStartReadOnly: (SessionDto) -> Unit,
) {
    @Composable
    fun ColumnScope.Content() {
        // The height cap combined with verticalScroll means a long session list scrolls inside the
        // card instead of growing it past 680dp.
        Column(
            modifier = Modifier.heightIn(max = 680.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                localizedUiText(
                    "Сессии, блокировка и восстановление TOTP",
                    "Сессиялар, бұғаттау және TOTP қалпына келтіру",
                    "Sessions, blocking, and TOTP recovery",
                    "Oturumlar, engelleme ve TOTP kurtarma",
                ),
                color = adminTextPrimary(),
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp,
            )
            Text(
                localizedUiText(
                    "Сброс пароля и отвязка телефона вынесены в отдельные действия в карточке пользователя.",
                    "Құпиясөзді қалпына келтіру және телефонды ажырату пайдаланушы картасындағы бөлек әрекеттерге шығарылған.",
                    "Password reset and phone unlinking are separate actions in the user card.",
                    "Parola sıfırlama ve telefon bağlantısını kaldırma kullanıcı kartındaki ayrı işlemlerdir.",
                ),
                color = adminTextSecondary(),
                fontSize = 12.sp,
            )
            // Unlike the actions further down, this button needs no audit reason, only a loaded
            // supportState and no action in flight; its click only sets showTotpRecovery to true.
            SupportActionButton(
                title = localizedUiText(
                    "Восстановить TOTP · только разработчик",
                    "TOTP қалпына келтіру · тек әзірлеуші",
                    "Recover TOTP · developer only",
                    "TOTP kurtarma · yalnızca geliştirici",
                ),
                enabled = runningAction.value == null && supportState.value != null,
                onClick = { showTotpRecovery.value = true },
            )

            // One of three branches is shown: a progress text while loading, a retry button when
            // loading finished without a state, and the summary once a state exists.
            if (loading.value) {
                Text(
                    localizedUiText(
                        "Проверяем реальные сессии и ограничения…",
                        "Нақты сессиялар мен шектеулер тексерілуде…",
                        "Checking live sessions and restrictions…",
                        "Gerçek oturumlar ve kısıtlamalar kontrol ediliyor…",
                    ),
                    color = adminTextSecondary(),
                )
            } else if (supportState.value == null) {
                // The loading and supportState holders are passed in so the refresh can switch the
                // progress text on and off and store the fetched state, which re-enables the
                // buttons gated on supportState.
                OutlinedButton(onClick = {
                    refreshSupportState(scope, api, row, onError, loading, supportState)
                }) { AdminText(T("retry")) }
            } else {
                // The non-null assertion holds because the branch above already handled a null
                // supportState.
                SupportStateSummary(supportState.value!!)
            }

            // Every keystroke writes reason, which recomputes canRunActions on the next
            // composition and enables or disables all audited actions together.
            OutlinedTextField(
                reason.value,
                { reason.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { AdminText(T("audit_reason")) },
                minLines = 2,
            )
            Text(
                localizedUiText(
                    "Каждое действие записывается в аудит. Read-only доступ ограничен 15 минутами и не разрешает изменения.",
                    "Әр әрекет аудитке жазылады. Read-only қолжетімділік 15 минутпен шектелген және өзгерістерге рұқсат бермейді.",
                    "Every action is recorded in the audit log. Read-only access is limited to 15 minutes and does not permit changes.",
                    "Her işlem denetim kaydına yazılır. Salt okunur erişim 15 dakika ile sınırlıdır ve değişikliklere izin vermez.",
                ),
                color = adminTextMuted(),
                fontSize = 11.sp,
            )

            // All three conditions must hold. For example, a reason of "   " is blank, so every
            // audited action is disabled and the hint below appears. A non-null runningAction also
            // disables them, which keeps a second action from being started while one is in
            // flight.
            val canRunActions = reason.value.isNotBlank() && runningAction.value == null && supportState.value != null
            if (reason.value.isBlank()) {
                Text(
                    localizedUiText(
                        "Чтобы включить действия ниже, укажите причину для аудита.",
                        "Төмендегі әрекеттерді қосу үшін аудит себебін көрсетіңіз.",
                        "Enter an audit reason to enable the actions below.",
                        "Aşağıdaki işlemleri etkinleştirmek için denetim nedeni girin.",
                    ),
                    color = adminTextMuted(),
                    fontSize = 12.sp,
                )
            }
            // localMessage is also handed to runAction, so this line can show text written back by
            // an action.
            localMessage.value?.let { Text(it, color = adminTextSecondary(), fontSize = 12.sp) }

            HorizontalDivider(color = adminBorder())
            Text(
                localizedUiText(
                    "Активные сессии",
                    "Белсенді сессиялар",
                    "Active sessions",
                    "Aktif oturumlar",
                ),
                color = adminTextPrimary(),
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp,
            )
            // Sessions are listed only after a state has loaded; before that the section shows
            // just its heading.
            supportState.value?.let {
                it.sessions.forEach { session ->
                    Column(
                        modifier = Modifier.fillMaxWidth().background(adminCardStrong(), RoundedCornerShape(8.dp)).padding(10.dp),
                    ) {
                        // Blank fields fall back to localized placeholders. For example, platform
                        // "" and device "Pixel" render as "Platform not specified · Pixel".
                        Text(
                            "${session.platform.ifBlank { localizedUiText("Платформа не указана", "Платформа көрсетілмеген", "Platform not specified", "Platform belirtilmemiş") }} · ${session.deviceLabel.ifBlank { localizedUiText("Устройство не указано", "Құрылғы көрсетілмеген", "Device not specified", "Cihaz belirtilmemiş") }}",
                            color = adminTextPrimary(),
                        )
                        // The " · read-only" suffix is appended outside localizedUiText, so it
                        // reads the same in every language.
                        Text(
                            localizedUiText(
                                "Действует до ${formatPlatformDateTime(session.expiresAt)}",
                                "${formatPlatformDateTime(session.expiresAt)} дейін жарамды",
                                "Valid until ${formatPlatformDateTime(session.expiresAt)}",
                                "${formatPlatformDateTime(session.expiresAt)} tarihine kadar geçerli",
                            ) + if (session.readOnly) " · read-only" else "",
                            color = adminTextMuted(),
                            fontSize = 11.sp,
                        )
                        // The only action that records a session id; the confirmation block uses
                        // that id to show the device, and Confirm passes it to runAction.
                        TextButton(
                            onClick = {
                                pendingSessionId.value = session.id
                                pendingAction.value = "REVOKE_SESSION" to 15
                            },
                            enabled = canRunActions,
                        ) { AdminText(T("end_session")) }
                    }
                }
            }

            // The assertion on supportState is evaluated only when canRunActions is true, and that
            // already requires a non-null state, because && short-circuits. The button also stays
            // disabled while activeSessionCount is 0.
            SupportActionButton(
                title = localizedUiText(
                    "Завершить все сессии",
                    "Барлық сессияны аяқтау",
                    "End all sessions",
                    "Tüm oturumları sonlandır",
                ),
                enabled = canRunActions && supportState.value!!.activeSessionCount > 0,
                onClick = {
                    pendingAction.value = "REVOKE_ALL_SESSIONS" to 15
                },
            )
            // Gated exactly like the button above and staged with the same number; only the action
            // name differs.
            SupportActionButton(
                title = localizedUiText(
                    "Принудительно завершить вход",
                    "Кіруді мәжбүрлі аяқтау",
                    "Force sign-out",
                    "Zorunlu çıkış yap",
                ),
                enabled = canRunActions && supportState.value!!.activeSessionCount > 0,
                onClick = {
                    pendingAction.value = "FORCE_SIGN_OUT" to 15
                },
            )
            // The text explains that revoking or signing out works on the user's following
            // requests, not on data already open on the device.
            Text(
                localizedUiText(
                    "Сервер отклонит следующие запросы пользователя. Уже открытые офлайн-данные не исчезают мгновенно.",
                    "Сервер пайдаланушының келесі сұрауларын қабылдамайды. Ашық офлайн деректер бірден жоғалмайды.",
                    "The server will reject the user's next requests. Already-open offline data does not disappear immediately.",
                    "Sunucu kullanıcının sonraki isteklerini reddeder. Açık çevrimdışı veriler hemen kaybolmaz.",
                ),
                color = adminTextMuted(),
                fontSize = 11.sp,
            )
            // Exactly one of block or unblock is offered. A state that hasn't loaded compares as
            // not true and falls to the block button, which is disabled anyway because
            // canRunActions is false.
            if (supportState.value?.temporarilyBlocked == true) {
                SupportActionButton(
                    title = localizedUiText(
                        "Снять временную блокировку",
                        "Уақытша бұғаттауды алып тастау",
                        "Remove temporary block",
                        "Geçici engeli kaldır",
                    ),
                    enabled = canRunActions,
                    onClick = { pendingAction.value = "UNBLOCK" to 15 },
                )
            } else {
                // This is the only staged action whose number is 60 rather than 15, matching its
                // 60‑minute label.
                SupportActionButton(
                    title = localizedUiText(
                        "Заблокировать на 60 минут",
                        "60 минутқа бұғаттау",
                        "Block for 60 minutes",
                        "60 dakika engelle",
                    ),
                    enabled = canRunActions,
                    onClick = { pendingAction.value = "BLOCK_TEMPORARILY" to 60 },
                )
            }
            // A null state or a null flag fails the == true check, so sending is possible only
            // when the backend has reported a delivery channel.
            SupportActionButton(
                title = localizedUiText(
                    "Отправить восстановление доступа",
                    "Қолжетімділікті қалпына келтіруді жіберу",
                    "Send access recovery",
                    "Erişim kurtarmayı gönder",
                ),
                enabled = canRunActions && supportState.value?.recoveryDeliveryAvailable == true,
                onClick = { pendingAction.value = "SEND_RECOVERY" to 15 },
            )
            // The warning appears only for an explicit false, not while the state is still
            // missing.
            if (supportState.value?.recoveryDeliveryAvailable == false) {
                Text(
                    localizedUiText(
                        "Канал восстановления не настроен на backend — отправка недоступна.",
                        "Backend жүйесінде қалпына келтіру арнасы бапталмаған — жіберу қолжетімсіз.",
                        "No recovery channel is configured on the backend, so sending is unavailable.",
                        "Backend üzerinde kurtarma kanalı yapılandırılmamış; gönderim kullanılamıyor.",
                    ),
                    color = adminDanger(),
                    fontSize = 11.sp,
                )
            }
            // Read-only viewing is staged like the others; onStartReadOnly is given to runAction
            // along with it.
            SupportActionButton(
                title = localizedUiText(
                    "Посмотреть глазами пользователя · read-only 15 минут",
                    "Пайдаланушы атынан көру · read-only 15 минут",
                    "View as user · read-only for 15 minutes",
                    "Kullanıcı olarak görüntüle · 15 dakika salt okunur",
                ),
                enabled = canRunActions,
                onClick = { pendingAction.value = "START_READ_ONLY" to 15 },
            )

            // The panel appears whenever an action is staged. Pressing another action button while
            // it is open replaces the staged pair instead of queuing a second one.
            pendingAction.value?.let { action ->
                val selectedSession = if (action.first == "REVOKE_SESSION") supportState.value?.sessions?.firstOrNull { it.id == pendingSessionId.value } else null
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .border(1.dp, adminDanger().copy(alpha = 0.7f), RoundedCornerShape(9.dp))
                        .padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(
                        localizedUiText(
                            "Подтвердите действие",
                            "Әрекетті растаңыз",
                            "Confirm action",
                            "İşlemi onayla",
                        ),
                        color = adminTextPrimary(),
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp,
                    )
                    // The summary joins the action title, the optional device line, the
                    // active-session count (0 when no state has loaded) and the trimmed reason.
                    // For example, a reason of "  lost phone " is shown as "Reason: lost phone".
                    Text(
                        "${supportActionTitle(action.first)}\n" +
                        (selectedSession?.let { "${it.platform} · ${it.deviceLabel}\n" }.orEmpty()) +
                        localizedUiText(
                            "Активных сессий: ${supportState.value?.activeSessionCount ?: 0}\nПричина: ${reason.value.trim()}",
                            "Белсенді сессиялар: ${supportState.value?.activeSessionCount ?: 0}\nСебеп: ${reason.value.trim()}",
                            "Active sessions: ${supportState.value?.activeSessionCount ?: 0}\nReason: ${reason.value.trim()}",
                            "Aktif oturumlar: ${supportState.value?.activeSessionCount ?: 0}\nNeden: ${reason.value.trim()}",
                        ),
                        color = adminTextSecondary(),
                        fontSize = 12.sp,
                    )
                    Text(
                        localizedUiText(
                            "Действие будет записано в audit log.",
                            "Әрекет audit log жүйесіне жазылады.",
                            "The action will be written to the audit log.",
                            "İşlem audit log kaydına yazılacak.",
                        ),
                        color = adminTextMuted(),
                        fontSize = 11.sp,
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Cancelling clears the staged action, which hides this panel, and
                        // overwrites the session id chosen by an end-session button. It is
                        // disabled while an action runs.
                        TextButton(
                            onClick = {
                                pendingAction.value = null
                                pendingSessionId.value = ""
                            },
                            enabled = runningAction.value == null,
                        ) { AdminText(T("cancel")) }
                        // The staged pair is captured in action before pendingAction is cleared.
                        // pendingSessionId.value is read as an argument before it is reset. For
                        // example, ending session "abc" passes "REVOKE_SESSION", 15 and "abc" to
                        // runAction and only then resets the id.
                        Button(
                            onClick = {
                                pendingAction.value = null
                                runAction(retryKeys, scope, reason, runningAction, row, api, localMessage, onMessage, onStartReadOnly, supportState, action.first, action.second, if (action.first == "REVOKE_SESSION") pendingSessionId.value else null)
                                pendingSessionId.value = ""
                            },
                            enabled = runningAction.value == null,
                            colors = ButtonDefaults.buttonColors(containerColor = adminDanger()),
                        ) { AdminText(T("confirm")) }
                    }
                }
            }
            // Closing calls onDismiss directly and is not gated on runningAction, so the card can
            // be dismissed while an action is still running.
            TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End)) { AdminText(T("close")) }
        }
    }

}

@Composable
private fun AdminText(text: String) = Text(text)

/** Texts of the support card's buttons. */
private fun T(key: String): String = when (key) {
    "retry" -> localizedUiText("Повторить", "Қайталау", "Retry", "Tekrar dene")
    "audit_reason" -> localizedUiText("Причина для аудита", "Аудит себебі", "Audit reason", "Denetim nedeni")
    "end_session" -> localizedUiText("Завершить сессию", "Сессияны аяқтау", "End session", "Oturumu sonlandır")
    "cancel" -> localizedUiText("Отмена", "Бас тарту", "Cancel", "İptal")
    "confirm" -> localizedUiText("Подтвердить", "Растау", "Confirm", "Onayla")
    "close" -> localizedUiText("Закрыть", "Жабу", "Close", "Kapat")
    else -> key
}

@Composable
private fun SupportActionButton(title: String, enabled: Boolean, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, enabled = enabled, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp)) {
        Text(title)
    }
}

/** What the server reports about the user: sessions, phone link, block and recovery channel. */
@Composable
private fun SupportStateSummary(state: AdminUserSupportStateDto) {
    Column(
        modifier = Modifier.fillMaxWidth().background(adminCardStrong(), RoundedCornerShape(8.dp)).padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            localizedUiText("Активных сессий: {count}", "Белсенді сессиялар: {count}", "Active sessions: {count}", "Aktif oturumlar: {count}", "count" to state.activeSessionCount.toString()),
            color = adminTextPrimary(),
            fontSize = 12.sp,
        )
        Text(
            if (state.mobileDeviceBound) localizedUiText("Телефон: {device}", "Телефон: {device}", "Phone: {device}", "Telefon: {device}", "device" to state.mobileDeviceLabel)
            else localizedUiText("Телефон не привязан", "Телефон байланыстырылмаған", "No phone linked", "Bağlı telefon yok"),
            color = adminTextSecondary(),
            fontSize = 12.sp,
        )
        if (state.temporarilyBlocked) {
            Text(localizedUiText("Вход временно заблокирован", "Кіру уақытша бұғатталған", "Sign-in is temporarily blocked", "Giriş geçici olarak engellendi"), color = adminDanger(), fontSize = 12.sp)
        }
    }
}

private fun supportActionTitle(action: String): String = when (action) {
    "REVOKE_SESSION" -> localizedUiText("Завершить сессию", "Сессияны аяқтау", "End session", "Oturumu sonlandır")
    "REVOKE_ALL_SESSIONS" -> localizedUiText("Завершить все сессии", "Барлық сессияны аяқтау", "End all sessions", "Tüm oturumları sonlandır")
    "FORCE_SIGN_OUT" -> localizedUiText("Принудительно завершить вход", "Кіруді мәжбүрлі аяқтау", "Force sign-out", "Zorunlu çıkış yap")
    "BLOCK_TEMPORARILY" -> localizedUiText("Заблокировать на 60 минут", "60 минутқа бұғаттау", "Block for 60 minutes", "60 dakika engelle")
    "UNBLOCK" -> localizedUiText("Снять временную блокировку", "Уақытша бұғаттауды алып тастау", "Remove temporary block", "Geçici engeli kaldır")
    "SEND_RECOVERY" -> localizedUiText("Отправить восстановление доступа", "Қолжетімділікті қалпына келтіруді жіберу", "Send access recovery", "Erişim kurtarmayı gönder")
    "START_READ_ONLY" -> localizedUiText("Read-only сессия поддержки", "Read-only қолдау сессиясы", "Read-only support session", "Salt okunur destek oturumu")
    else -> action
}

/** Loads the user's support state into supportState, showing progress through loading. */
internal fun refreshSupportState(
    scope: CoroutineScope,
    api: OptioAuthApi,
    row: AdminUserRow,
    onError: (Throwable) -> Unit,
    loading: MutableState<Boolean>,
    supportState: MutableState<AdminUserSupportStateDto?>,
) {
    scope.launch {
        loading.value = true
        api.getUserSupportState(row.id).onSuccess { supportState.value = it }.onFailure(onError)
        loading.value = false
    }
}

/**
 * Runs a confirmed support action with the audit reason. A retried action sends the same
 * idempotency key until it succeeds; then the state is reloaded, and a read-only session the server
 * opened goes to onStartReadOnly.
 */
private fun runAction(
    retryKeys: MutableMap<String, String>,
    scope: CoroutineScope,
    reason: MutableState<String>,
    runningAction: MutableState<String?>,
    row: AdminUserRow,
    api: OptioAuthApi,
    localMessage: MutableState<String?>,
    onMessage: (String) -> Unit,
    onStartReadOnly: (SessionDto) -> Unit,
    supportState: MutableState<AdminUserSupportStateDto?>,
    action: String,
    minutes: Int,
    sessionId: String?,
) {
    val retryKey = "$action:${sessionId.orEmpty()}"
    val idempotencyKey = retryKeys.getOrPut(retryKey) { "support:${row.id}:$retryKey:${UUID.randomUUID()}" }
    runningAction.value = action
    localMessage.value = null
    scope.launch {
        api.runUserSupportAction(row.id, action, minutes, reason.value.trim(), sessionId.orEmpty(), idempotencyKey)
            .onSuccess { result ->
                retryKeys.remove(retryKey)
                localMessage.value = result.message
                onMessage(result.message)
                result.session?.let(onStartReadOnly)
                api.getUserSupportState(row.id).onSuccess { supportState.value = it }
            }
            .onFailure { localMessage.value = consoleOperationErrorMessage(it) }
        runningAction.value = null
    }
}
