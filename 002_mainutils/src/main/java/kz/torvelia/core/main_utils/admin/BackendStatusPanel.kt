/*
 * Shows an admin panel that fetches backend health, readiness and observability data from the API
 * and renders each result as a card in a scrolling list. The main composable keeps the three
 * responses, a loading flag, an error text and a reload counter in remembered state. One effect
 * keyed on the counter fills that state, and the list adds a card only for each response that is
 * present. Private helpers supply the shared card frame, a value-over-title metric tile, a task
 * row, status and latency colors, and duration and timestamp text.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

import kz.torvelia.auth.api.BackendHealthDto
import kz.torvelia.auth.api.BackendReadinessDto
import kz.torvelia.auth.api.BackendTaskStatusDto
import kz.torvelia.auth.api.ObservabilitySnapshotDto
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.theme.OptioThemeColors
import kz.torvelia.core.theme.optioColors
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.MutableState
import kz.torvelia.auth.api.BackendReadinessCheckDto

/**
 * The api is only called from the effect below, so recomposition alone never triggers a request.
 */
@Composable
fun BackendStatusPanel(api: OptioAuthApi) {
    val colors = optioColors()
    // Each response starts as null, so its cards stay hidden until its first successful call.
    var health by remember { mutableStateOf<BackendHealthDto?>(null) }
    var readiness by remember { mutableStateOf<BackendReadinessDto?>(null) }
    var metrics by remember { mutableStateOf<ObservabilitySnapshotDto?>(null) }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    // Bumping this counter is the only way to re-run the fetch; its value itself carries no
    // meaning.
    var reloadKey by remember { mutableIntStateOf(0) }

    // Runs on first composition and again whenever reloadKey changes. A change while a run is in
    // progress cancels that run and starts a new one, which sets loading back to true.
    LaunchedEffect(reloadKey) {
        loading = true
        error = ""
        // The three calls run one after another, and a failure in one does not stop the next. A
        // success leaves no stale error because error was reset above. A failure clears that
        // response, so its card disappears instead of showing old data.
        api.health().fold(
            onSuccess = { health = it },
            onFailure = {
                health = null
                error = "/health: ${it.message.orEmpty()}"
            }
        )
        // Appends to the error text instead of replacing it. The blank filter drops the empty
        // first part, so if only this call fails the text is just "/ready: ..." with no leading
        // separator. If health fails with "timeout" and this call fails with "refused", the result
        // is "/health: timeout · /ready: refused".
        api.readiness().fold(
            onSuccess = { readiness = it },
            onFailure = {
                readiness = null
                error = listOf(error, "/ready: ${it.message.orEmpty()}")
                    .filter { part -> part.isNotBlank() }
                    .joinToString(" · ")
            }
        )
        // Uses the same accumulation as readiness, so up to three messages can be joined by " · ".
        api.observability().fold(
            onSuccess = { metrics = it },
            onFailure = {
                metrics = null
                error = listOf(error, "/api/metrics: ${it.message.orEmpty()}")
                    .filter { part -> part.isNotBlank() }
                    .joinToString(" · ")
            }
        )
        // Reached only when the run is not cancelled. A cancelled run leaves loading true, and the
        // restarted run keeps it true until that run finishes.
        loading = false
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            BackendPanelCard {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        verticalArrangement = Arrangement.Top
                    ) {
                        Text(
                            text = localizedUiText(
                                "Состояние системы",
                                "Жүйе күйі",
                                "System status",
                                "Sistem durumu"
                            ),
                            color = colors.textPrimary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = localizedUiText(
                                "Проверки Render, readiness, runtime и фоновых задач",
                                "Render тексерістері, дайындық, жұмыс уақыты және фон тапсырмалары",
                                "Render checks, readiness, runtime and background tasks",
                                "Render kontrolleri, hazırlık, runtime ve arka plan görevleri"
                            ),
                            color = colors.textMuted,
                            fontSize = 11.sp
                        )
                    }
                    // The label switches to the checking text while loading, but the click is not
                    // blocked, so pressing it mid-fetch restarts the whole sequence.
                    OptioButton(
                        text = if (loading) localizedUiText("Проверка...", "Тексеруде...", "Checking...", "Kontrol ediliyor...") else localizedUiText("Обновить", "Жаңарту", "Refresh", "Yenile"),
                        style = OptioButtonStyle.SURFACE,
                        fontSize = 12.sp,
                        onClick = { reloadKey += 1 }
                    )
                }
                // Shown only when at least one call failed in the latest run.
                if (error.isNotBlank()) {
                    Text(
                        text = error,
                        color = Color(0xFFFF6B75),
                        fontSize = 11.sp
                    )
                }
            }
        }

        // The health card also gets readiness, which is null when the readiness call failed.
        health?.let {
            item { BackendHealthItem(colors, it, readiness) }
        }

        readiness?.let {
            item { BackendReadinessItem(colors, it) }
        }

        // All three observability cards come from the same snapshot, so they appear and disappear
        // together.
        metrics?.let {
            item { BackendObservabilityItem(colors, it) }
            item { BackendObservabilityTasksItem(colors, it) }
            item { BackendObservabilityLatencyItem(colors, it) }
        }
    }
}

/**
 * Shows one background task: name and status on the first line, then its counters as tiles, then
 * its message.
 */
@Composable
private fun BackendTaskRow(
    task: BackendTaskStatusDto,
    colors: OptioThemeColors
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(7.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = task.name,
                color = colors.textPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = task.status,
                color = backendStatusColor(task.status),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // Wraps the five tiles onto further lines when they do not fit the width in one row.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            BackendMetric(
                title = localizedUiText("В очереди", "Кезекте", "Queued", "Kuyrukta"),
                value = task.queued.toString(),
                colors = colors
            )
            BackendMetric(
                title = localizedUiText("В работе", "Орындалуда", "Running", "Çalışıyor"),
                value = task.running.toString(),
                colors = colors
            )
            BackendMetric(
                title = localizedUiText("Ошибки", "Қателер", "Failed", "Başarısız"),
                value = task.failed.toString(),
                colors = colors
            )
            BackendMetric(
                title = localizedUiText("Успешно", "Сәтті", "Succeeded", "Başarılı"),
                value = task.succeeded.toString(),
                colors = colors
            )
            // A null last-activity time shows the "None" text instead of a date.
            BackendMetric(
                title = localizedUiText("Последняя активность", "Соңғы белсенділік", "Last activity", "Son etkinlik"),
                value = task.lastActivityAt?.let(::backendDateTime)
                    ?: localizedUiText("Нет", "Жоқ", "None", "Yok"),
                colors = colors
            )
        }
        Text(
            text = task.message,
            color = colors.textMuted,
            fontSize = 10.sp
        )
    }
}

/**
 * Every panel item uses this frame: a full-width card with zero elevation whose content is laid
 * out in a padded column with 10 dp between children.
 */
@Composable
internal fun BackendPanelCard(content: @Composable ColumnScope.() -> Unit) {
    val colors = optioColors()
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = colors.card),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = content
        )
    }
}

/**
 * Places the value in larger bold text above a smaller muted title. valueColor lets a caller tint
 * the value and defaults to the primary text color.
 */
@Composable
internal fun BackendMetric(
    title: String,
    value: String,
    colors: OptioThemeColors,
    valueColor: Color = colors.textPrimary
) {
    Column(
        modifier = Modifier
            .background(colors.cardStrong)
            .padding(horizontal = 12.dp, vertical = 9.dp),
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = value,
            color = valueColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = title,
            color = colors.textMuted,
            fontSize = 10.sp
        )
    }
}

/**
 * Uppercases first, so matching ignores case ("ready" and "Ready" both match). Any status not
 * listed, including an empty one, falls to the same color as the error text.
 */
private fun backendStatusColor(status: String): Color = when (status.uppercase()) {
    "OK", "READY", "IDLE", "RUNNING" -> Color(0xFF31D17C)
    "WARN", "DEGRADED", "QUEUED", "SKIP", "ATTENTION" -> Color(0xFFFFB547)
    else -> Color(0xFFFF6B75)
}

/**
 * Checks the higher threshold first: 1200 gets the error color, 700 the middle color and 499 the
 * last color.
 */
private fun latencyColor(value: Long): Color = when {
    value >= 1000L -> Color(0xFFFF6B75)
    value >= 500L -> Color(0xFFFFB547)
    else -> Color(0xFF31D17C)
}

/**
 * Turns milliseconds into days, hours and minutes text; leftover seconds are dropped.
 */
private fun formatDuration(valueMs: Long): String {
    // Negative input is clamped to zero and integer division truncates, so 59_999 ms gives "0m" in
    // English.
    val totalSeconds = (valueMs.coerceAtLeast(0L)) / 1000
    val days = totalSeconds / 86_400
    val hours = (totalSeconds % 86_400) / 3_600
    val minutes = (totalSeconds % 3_600) / 60
    val parts = mutableListOf<String>()
    if (days > 0L) {
        parts += localizedUiText("{value}д", "{value}к", "{value}d", "{value}g", "value" to days.toString())
    }
    // Hours are kept whenever days are shown, even when zero, so 86_460_000 ms gives "1d 0h 1m".
    if (hours > 0L || days > 0L) {
        parts += localizedUiText("{value}ч", "{value}сағ", "{value}h", "{value}sa", "value" to hours.toString())
    }
    // Minutes are always present, so a duration under an hour shows only minutes. For example,
    // 90_061_000 ms gives "1d 1h 1m".
    parts += localizedUiText("{value}м", "{value}мин", "{value}m", "{value}dk", "value" to minutes.toString())
    return parts.joinToString(" ")
}

/**
 * Converts epoch milliseconds to a local date and time in the device's current default time zone.
 */
private fun backendDateTime(value: Long): String {
    val dateTime = Instant.fromEpochMilliseconds(value)
        .toLocalDateTime(TimeZone.currentSystemDefault())
    // The date prints in ISO form, and hour and minute are padded to two digits, so 9:05 becomes
    // "09:05"; seconds are omitted.
    return "${dateTime.date} ${dateTime.hour.toString().padStart(2, '0')}:${dateTime.minute.toString().padStart(2, '0')}"
}

/** Build and process card; a failed readiness call leaves its database and schema tiles empty. */
@Composable
private fun BackendHealthItem(colors: OptioThemeColors, health: BackendHealthDto, readiness: BackendReadinessDto?) =
    BackendPanelItemContent(colors, health, remember(readiness) { mutableStateOf(readiness ?: BackendReadinessDto()) })

/** Status, service, uptime and server time of /health, then the database and schema of /ready. */
@Composable
internal fun FlowRowScope.BackendStatusFlowRowContent(
    health: BackendHealthDto,
    colors: OptioThemeColors,
    readinessState: MutableState<BackendReadinessDto>,
) {
    BackendMetric(localizedUiText("Статус", "Күй", "Status", "Durum"), health.status, colors, backendStatusColor(health.status))
    BackendMetric(localizedUiText("Сервис", "Сервис", "Service", "Servis"), health.service, colors)
    BackendMetric(localizedUiText("Время работы", "Жұмыс уақыты", "Uptime", "Çalışma süresi"), formatDuration(health.uptimeSeconds * 1000), colors)
    BackendMetric(localizedUiText("Время сервера", "Сервер уақыты", "Server time", "Sunucu saati"), backendDateTime(health.serverTime), colors)
    BackendReadinessChecksContent(readinessState.value, colors, readinessState.value.checks.firstOrNull { it.name == "migrations" })
}

/** The readiness verdict and every check with its status and message. */
@Composable
private fun BackendReadinessItem(colors: OptioThemeColors, readiness: BackendReadinessDto) = BackendPanelCard {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(localizedUiText("Готовность", "Дайындық", "Readiness", "Hazırlık"), color = colors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Text(readiness.status, color = backendStatusColor(readiness.status), fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
    readiness.checks.forEach { check: BackendReadinessCheckDto ->
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Column(Modifier.weight(1f)) {
                Text(check.name, color = colors.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Text(check.message, color = colors.textMuted, fontSize = 10.sp)
            }
            Text(check.status, color = backendStatusColor(check.status), fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** Runtime counters of /api/metrics. */
@Composable
private fun BackendObservabilityItem(colors: OptioThemeColors, metrics: ObservabilitySnapshotDto) = BackendPanelCard {
    Text("Runtime", color = colors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        BackendMetric(localizedUiText("Время работы", "Жұмыс уақыты", "Uptime", "Çalışma süresi"), formatDuration(metrics.uptimeSeconds * 1000), colors)
        BackendMetric(localizedUiText("Запросы", "Сұраулар", "Requests", "İstekler"), metrics.requestCount.toString(), colors)
        BackendMetric(localizedUiText("Ошибки", "Қателер", "Errors", "Hatalar"), metrics.errorCount.toString(), colors)
        BackendMetric(localizedUiText("Сессии", "Сессиялар", "Sessions", "Oturumlar"), metrics.activeSessions.toString(), colors)
        BackendMetric("Realtime", metrics.realtimeConnections.toString(), colors)
    }
}

@Composable
private fun BackendObservabilityTasksItem(colors: OptioThemeColors, metrics: ObservabilitySnapshotDto) = BackendPanelCard {
    Text(localizedUiText("Фоновые задачи", "Фондық тапсырмалар", "Background tasks", "Arka plan görevleri"), color = colors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    metrics.tasks.forEach { BackendTaskRow(it, colors) }
}

/** Median, 95th percentile and slowest of the latest request durations, coloured by latencyColor. */
@Composable
private fun BackendObservabilityLatencyItem(colors: OptioThemeColors, metrics: ObservabilitySnapshotDto) = BackendPanelCard {
    Text(localizedUiText("Задержка API", "API кідірісі", "API latency", "API gecikmesi"), color = colors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        BackendMetric("p50", "${metrics.latencyP50Ms} ms", colors, latencyColor(metrics.latencyP50Ms))
        BackendMetric("p95", "${metrics.latencyP95Ms} ms", colors, latencyColor(metrics.latencyP95Ms))
        BackendMetric("max", "${metrics.latencyMaxMs} ms", colors, latencyColor(metrics.latencyMaxMs))
    }
}
