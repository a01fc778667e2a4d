/*
 * Shows an admin screen for platform alert rules and their event history, loaded and saved through
 * OptioAuthApi. AdminAlertPanel owns all shared state: a polling effect fills center, and center
 * drives a summary, one AlertRuleCard per rule and a read-only event list. Each card keeps its own
 * draft values and hands a finished request back through save; the panel sends it and swaps in the
 * center returned by the server. A single busy flag disables refresh, editing and saving while any
 * request runs, and alertStatus turns server status codes into localized labels for both rules and
 * events.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kz.torvelia.auth.api.AdminAlertCenterDto
import kz.torvelia.auth.api.AdminAlertRuleDto
import kz.torvelia.auth.api.AdminAlertRuleUpdateRequest
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.core.formatPlatformDateTime
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.theme.optioColors

/**
 * The states below are the only link between the polling loop, the refresh button and rule
 * saves, so every request path must set busy, center and error the same way.
 */
@Composable
fun AdminAlertPanel(api: OptioAuthApi) {
    val colors = optioColors()
    // Saves are launched in this scope, tied to the panel's time in composition, so they outlive
    // any single rule card that recomposes or is replaced.
    val scope = rememberCoroutineScope()
    // Null until the first successful fetch; a later failure leaves the last value in place, so
    // older data stays visible below the error text.
    var center by remember { mutableStateOf<AdminAlertCenterDto?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Count of running requests, so busy clears only when the last one ends.
    var active by remember { mutableIntStateOf(0) }
    // Bumped by each successful save; a poll started before it drops its response.
    var saved by remember { mutableIntStateOf(0) }
    // Used only as the effect key: its value carries no meaning, only the fact that it changed.
    var reload by remember { mutableIntStateOf(0) }

    // Poll the alert center every 30 seconds; a manual reload restarts the loop.
    LaunchedEffect(reload) {
        // isActive turns false once the effect is cancelled by a new reload value or by leaving
        // composition, and delay also stops at cancellation, so the old loop ends at its next
        // suspension.
        while (isActive) {
            busy = true
            active++
            val started = saved
            // Success stores the new center and clears any earlier error; failure keeps the
            // current center and shows only the exception message.
            api.getAdminAlertCenter().onSuccess {
                if (started == saved) {
                    center = it
                    error = null
                }
            }.onFailure { if (started == saved) error = it.message }
            active--
            busy = active > 0
            // The wait starts after the request returns, so the real period is request time plus
            // 30 seconds.
            delay(30_000)
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // Below 520 dp, for example a 400 dp wide phone, the title and a full-width button are
            // stacked; wider screens put them side by side.
            if (maxWidth < 520.dp) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        localizedUiText(
                            "Оповещения платформы",
                            "Платформа хабарландырулары",
                            "Platform alerts",
                            "Platform uyarıları"
                        ),
                        color = colors.textPrimary
                    )
                    // Changing reload restarts the effect, so a fetch runs at once instead of
                    // waiting out the current delay; disabled while busy so presses cannot pile
                    // up.
                    OutlinedButton(
                        onClick = { reload++ },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !busy
                    ) {
                        Text(
                            localizedUiText("Обновить", "Жаңарту", "Refresh", "Yenile")
                        )
                    }
                }
            } else {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text(
                        text = localizedUiText(
                            "Оповещения платформы",
                            "Платформа хабарландырулары",
                            "Platform alerts",
                            "Platform uyarıları"
                        ),
                        color = colors.textPrimary
                    )
                    OutlinedButton(
                        onClick = { reload++ },
                        enabled = !busy
                    ) {
                        Text(
                            localizedUiText("Обновить", "Жаңарту", "Refresh", "Yenile"),
                            maxLines = 1
                        )
                    }
                }
            }
        }
        // Shown whether or not data exists, so a failed refresh appears above still-visible older
        // data.
        error?.let { Text(it, color = colors.danger) }
        // Copying the delegated state into a local val lets the null check smart-cast for the rest
        // of this branch.
        val data = center
        // Null while busy means the first fetch is still running; null and not busy means no fetch
        // has succeeded yet, with the reason shown in the error line above.
        if (data == null) {
            Text(
                if (busy) {
                    localizedUiText("Загрузка…", "Жүктелуде…", "Loading…", "Yükleniyor…")
                } else {
                    localizedUiText(
                        "Данные недоступны",
                        "Деректер қолжетімсіз",
                        "Data unavailable",
                        "Veri kullanılamıyor"
                    )
                },
                color = colors.textMuted
            )
        } else {
            // The recipient is displayed exactly as the server sends it in emailRecipientMasked;
            // the panel does no masking of its own.
            Text(
                localizedUiText(
                    "Непрочитанные: {count} • Email: {email}",
                    "Оқылмаған: {count} • Email: {email}",
                    "Unread: {count} • Email: {email}",
                    "Okunmamış: {count} • Email: {email}",
                    "count" to data.unreadCount.toString(),
                    "email" to if (data.emailConfigured) localizedUiText(
                        "настроен ({recipient})",
                        "бапталған ({recipient})",
                        "configured ({recipient})",
                        "yapılandırıldı ({recipient})",
                        "recipient" to data.emailRecipientMasked
                    ) else localizedUiText(
                        "не настроен",
                        "бапталмаған",
                        "not configured",
                        "yapılandırılmadı"
                    )
                ),
                color = colors.textSecondary
            )
            // generatedAt comes from the server response, and the stated 30-second period matches
            // the delay in the polling loop.
            Text(
                localizedUiText(
                    "Проверено {time}. Обновление каждые 30 секунд. Адреса и секреты задаются только на сервере.",
                    "{time} тексерілді. Әр 30 секунд сайын жаңартылады. Мекенжайлар мен құпиялар тек серверде орнатылады.",
                    "Checked {time}. Refreshes every 30 seconds. Addresses and secrets are configured only on the server.",
                    "{time} kontrol edildi. Her 30 saniyede yenilenir. Adresler ve gizli değerler yalnızca sunucuda ayarlanır.",
                    "time" to formatPlatformDateTime(data.generatedAt)
                ),
                color = colors.textMuted
            )
            // Item keys must be unique across the whole list, since Compose rejects duplicate
            // keys, so no rule code may repeat or equal any event id.
            LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                items(data.rules, key = { rule -> rule.code }) { rule ->
                    AlertRuleCard(
                        rule = rule,
                        busy = busy,
                        save = { request ->
                            scope.launch {
                                // Setting busy disables every card and the refresh button, not
                                // only the card being saved, until the request completes.
                                busy = true
                                active++
                                api.updateAdminAlertRule(rule.code, request)
                                    .onSuccess {
                                        // The server answers with a full center, so all rules and
                                        // events are redrawn from it; the polling timer is not
                                        // reset by a save.
                                        saved++
                                        center = it
                                        error = null
                                    }
                                    .onFailure { error = it.message }
                                active--
                                busy = active > 0
                            }
                        }
                    )
                }
                item {
                    Text(
                        localizedUiText(
                            "История событий",
                            "Оқиғалар тарихы",
                            "Event history",
                            "Olay geçmişi"
                        ),
                        color = colors.textPrimary
                    )
                }
                // The history header stays visible and this placeholder takes the place of event
                // cards when the list is empty.
                if (data.events.isEmpty()) {
                    item {
                        Text(
                            localizedUiText(
                                "Событий пока нет",
                                "Оқиғалар әзірге жоқ",
                                "No events yet",
                                "Şimdilik olay yok"
                            ),
                            color = colors.textMuted
                        )
                    }
                }
                // Event cards only display data; none of their values can be edited or sent back.
                items(data.events, key = { event -> event.id }) { event ->
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(
                            modifier = Modifier.padding(14.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            // Event statuses go through the same mapping as rule statuses, so
                            // delivery states such as SENT or FAILED get labels here too.
                            Text(alertStatus(event.status) + " • " + event.title)
                            Text(formatPlatformDateTime(event.firedAt), color = colors.textMuted)
                            Text(
                                localizedUiText(
                                    "Значение: {value}, порог: {threshold}. {reason}",
                                    "Мәні: {value}, шек: {threshold}. {reason}",
                                    "Value: {value}, threshold: {threshold}. {reason}",
                                    "Değer: {value}, eşik: {threshold}. {reason}",
                                    "value" to event.value.toString(),
                                    "threshold" to event.threshold.toString(),
                                    "reason" to event.message
                                ),
                                color = colors.textSecondary
                            )
                            // The resolved line appears only when resolvedAt is set, so an event
                            // still open shows just its fire time.
                            event.resolvedAt?.let {
                                Text(
                                    localizedUiText(
                                        "Устранено: {time}",
                                        "Жойылды: {time}",
                                        "Resolved: {time}",
                                        "Çözüldü: {time}",
                                        "time" to formatPlatformDateTime(it)
                                    ),
                                    color = colors.textMuted
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Drafts are held as strings so a half-typed or cleared field can exist on screen; they become
 * numbers only after validation, when Save is pressed.
 */
@Composable
private fun AlertRuleCard(
    rule: AdminAlertRuleDto,
    busy: Boolean,
    save: (AdminAlertRuleUpdateRequest) -> Unit
) {
    // Every draft is keyed on rule, so whenever the incoming rule is not equal to the previous
    // one, after a save or a poll with changed values, unsaved edits are replaced by the server's
    // values; while it stays equal, edits survive polls.
    var enabled by remember(rule) { mutableStateOf(rule.enabled) }
    var threshold by remember(rule) { mutableStateOf(rule.threshold.toString()) }
    var windowMinutes by remember(rule) { mutableStateOf(rule.windowMinutes.toString()) }
    var cooldown by remember(rule) { mutableStateOf(rule.cooldownMinutes.toString()) }
    var channel by remember(rule) { mutableStateOf(rule.channel) }
    // toIntOrNull gives null for blank or non-numeric text, and a null is never in a range, so
    // such input is invalid. Traced: threshold "0" fails, "5" passes; window "1440" passes, "1441"
    // fails; cooldown accepts 1 through 10080.
    val valid = threshold.toIntOrNull() in 1..1_000_000 &&
        windowMinutes.toIntOrNull() in 1..1_440 &&
        cooldown.toIntOrNull() in 1..10_080
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Rule title with its localized status label, read from the last server data rather
            // than from the drafts.
            Text(rule.title + " • " + alertStatus(rule.status))
            // For these two statuses currentValue is not shown, since the server reports no fresh
            // measurement behind it.
            Text(
                if (rule.status in setOf("NO_DATA", "EXTERNAL_MONITOR_REQUIRED")) {
                    localizedUiText(
                        "Свежего измерения нет",
                        "Жаңа өлшем жоқ",
                        "No recent measurement",
                        "Güncel ölçüm yok"
                    )
                } else {
                    localizedUiText(
                        "Последнее измерение: {value} • Порог: {threshold}",
                        "Соңғы өлшем: {value} • Шек: {threshold}",
                        "Latest measurement: {value} • Threshold: {threshold}",
                        "Son ölçüm: {value} • Eşik: {threshold}",
                        "value" to rule.currentValue.toString(),
                        "threshold" to rule.threshold.toString()
                    )
                }
            )
            // A warning for rules whose state depends on an outside check; the same flag also
            // locks the threshold field below.
            if (rule.externalMonitorRequired) {
                Text(
                    localizedUiText(
                        "Проверка с внешнего сервера обязательна. Без неё состояние неизвестно.",
                        "Сыртқы серверден тексеру міндетті. Онсыз күй белгісіз.",
                        "An external-server check is required. Without it, the state is unknown.",
                        "Harici sunucu kontrolü zorunludur. Bu olmadan durum bilinmez."
                    )
                )
            }
            Row {
                // Toggling only changes the draft; nothing is sent until Save.
                Checkbox(
                    checked = enabled,
                    onCheckedChange = { enabled = it },
                    enabled = !busy
                )
                Text(
                    localizedUiText("Включено", "Қосулы", "Enabled", "Etkin")
                )
            }
            // Locked when an external monitor is required, yet its draft is still sent on save and
            // must still pass the range check.
            OutlinedTextField(
                value = threshold,
                onValueChange = { threshold = it },
                label = {
                    Text(
                        localizedUiText(
                            "Порог",
                            "Шек",
                            "Threshold",
                            "Eşik"
                        )
                    )
                },
                enabled = !busy && !rule.externalMonitorRequired
            )
            OutlinedTextField(
                value = windowMinutes,
                onValueChange = { windowMinutes = it },
                label = {
                    Text(
                        localizedUiText(
                            "Окно расчёта, минут",
                            "Есептеу терезесі, минут",
                            "Calculation window, minutes",
                            "Hesaplama penceresi, dakika"
                        )
                    )
                },
                enabled = !busy
            )
            OutlinedTextField(
                value = cooldown,
                onValueChange = { cooldown = it },
                label = {
                    Text(
                        localizedUiText(
                            "Пауза между повторами, мин",
                            "Қайталаулар арасындағы үзіліс, мин",
                            "Repeat cooldown, min",
                            "Yeniden gönderim bekleme süresi, dk"
                        )
                    )
                },
                enabled = !busy
            )
            // The buttons wrap onto another line on narrow cards; weight with fill off lets each
            // take a share of the row without being stretched.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The two channel buttons work as a radio pair: the current choice is disabled and
                // marked with a check, and picking one changes only the local draft until Save.
                OutlinedButton(
                    modifier = Modifier.weight(1f, fill = false),
                    enabled = !busy && channel != "IN_APP_AND_EMAIL",
                    onClick = { channel = "IN_APP_AND_EMAIL" }
                ) {
                    Text(
                        maxLines = 1,
                        text = if (channel == "IN_APP_AND_EMAIL") {
                            "✓ " + localizedUiText("Почта + кабинет", "Пошта + кабинет", "Email + cabinet", "E-posta + panel")
                        } else {
                            localizedUiText("Почта + кабинет", "Пошта + кабинет", "Email + cabinet", "E-posta + panel")
                        }
                    )
                }
                OutlinedButton(
                    modifier = Modifier.weight(1f, fill = false),
                    enabled = !busy && channel != "IN_APP",
                    onClick = { channel = "IN_APP" }
                ) {
                    Text(
                        maxLines = 1,
                        text = if (channel == "IN_APP") {
                            "✓ " + localizedUiText("Кабинет", "Кабинет", "Cabinet", "Panel")
                        } else localizedUiText("Кабинет", "Кабинет", "Cabinet", "Panel")
                    )
                }
                // Enabled only when valid, so the toInt calls below always receive strings that
                // already parsed within range; the request carries every field, changed or not.
                OutlinedButton(
                    modifier = Modifier.weight(1f, fill = false),
                    enabled = !busy && valid,
                    onClick = {
                        save(
                            AdminAlertRuleUpdateRequest(
                                enabled = enabled,
                                threshold = threshold.toInt(),
                                windowMinutes = windowMinutes.toInt(),
                                cooldownMinutes = cooldown.toInt(),
                                channel = channel
                            )
                        )
                    }
                ) {
                    Text(
                        localizedUiText("Сохранить", "Сақтау", "Save", "Kaydet")
                    )
                }
            }
        }
    }
}

/**
 * Maps status codes from rules and events to localized labels; any code not listed falls through
 * to else and is shown raw, so a new server status still shows up.
 */
private fun alertStatus(status: String): String = when (status) {
    "OK" -> localizedUiText(
        "Норма",
        "Қалыпты",
        "Normal",
        "Normal"
    )

    "FIRING" -> localizedUiText(
        "Требует внимания",
        "Назар аударуды қажет етеді",
        "Needs attention",
        "Dikkat gerekiyor"
    )

    "RESOLVED" -> localizedUiText(
        "Устранено",
        "Жойылды",
        "Resolved",
        "Çözüldü"
    )

    "SENT" -> localizedUiText(
        "Отправлено",
        "Жіберілді",
        "Sent",
        "Gönderildi"
    )

    "PENDING" -> localizedUiText(
        "Ожидает отправки",
        "Жіберуді күтуде",
        "Pending delivery",
        "Gönderim bekliyor"
    )

    "FAILED" -> localizedUiText(
        "Ошибка доставки",
        "Жеткізу қатесі",
        "Delivery failed",
        "Teslimat hatası"
    )

    "DELIVERY_NOT_CONFIGURED" -> localizedUiText(
        "Доставка не настроена",
        "Жеткізу бапталмаған",
        "Delivery not configured",
        "Teslimat yapılandırılmadı"
    )

    "NO_DATA" -> localizedUiText(
        "Нет свежих данных",
        "Жаңа деректер жоқ",
        "No recent data",
        "Güncel veri yok"
    )

    "EXTERNAL_MONITOR_REQUIRED" -> localizedUiText(
        "Нет внешней проверки",
        "Сыртқы тексеру жоқ",
        "No external check",
        "Harici kontrol yok"
    )

    "DISABLED" -> localizedUiText(
        "Выключено",
        "Өшірулі",
        "Disabled",
        "Devre dışı"
    )

    else -> status
}
