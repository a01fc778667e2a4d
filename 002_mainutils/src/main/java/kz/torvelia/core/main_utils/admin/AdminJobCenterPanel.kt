/*
 * Renders an admin screen that loads a job summary from the API, shows its counters and a list of
 * jobs narrowed by a chosen status filter, and lets a dead-letter SYNC job be retried after
 * confirmation. All state lives in remembered Compose values inside the panel function. A
 * LaunchedEffect keyed on a counter does the fetch, and the retry flow bumps that counter so the
 * list refetches once the retry call ends. The `loading` flag is shared by the spinner, the retry
 * button's enabled state, the empty-list card and the guard that stops overlapping retry calls.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Badge
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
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
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kz.torvelia.auth.api.AdminJobCenterDto
import kz.torvelia.auth.api.AdminJobDto
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.AdaptiveFormAlert
import kz.torvelia.core.theme.OptioThemeColors
import kz.torvelia.core.theme.optioColors

/**
 * Gives each filter chip its label in the current UI language. The dead-letter label is the same
 * literal text in every language.
 */
internal fun JobCenterFilter.localizedTitle(): String = when (this) {
    JobCenterFilter.ALL -> localizedUiText("Все", "Барлығы", "All", "Tümü")
    JobCenterFilter.RUNNING -> localizedUiText("В работе", "Орындалуда", "Running", "Çalışıyor")
    JobCenterFilter.FAILED -> localizedUiText("Ошибки", "Қателер", "Failed", "Başarısız")
    JobCenterFilter.BLOCKED -> localizedUiText(
        "Заблокировано условиями",
        "Шарттармен бұғатталған",
        "Blocked by conditions",
        "Koşullarla engellendi",
    )
    JobCenterFilter.DEAD_LETTER -> "Dead-letter"
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun AdminJobCenterPanel(api: OptioAuthApi) {
    val colors = optioColors()
    val scope = rememberCoroutineScope()
    // Stays null until the first successful fetch. A later failed fetch keeps the previous value,
    // so stale data remains on screen next to the error message.
    var center by remember { mutableStateOf<AdminJobCenterDto?>(null) }
    var filter by remember { mutableStateOf(JobCenterFilter.ALL) }
    // Holds the job awaiting confirmation. A non-null value is what opens the retry dialog below.
    var retryCandidate by remember { mutableStateOf<AdminJobDto?>(null) }
    var loading by remember { mutableStateOf(false) }
    // Holds the last error or retry-result text. Empty means nothing is shown, and it is never
    // cleared after a later successful reload.
    var message by remember { mutableStateOf("") }
    // Incrementing this value restarts the LaunchedEffect below, which is the only way a refetch
    // is triggered.
    var reloadKey by remember { mutableIntStateOf(0) }

    // Reloads the job center whenever reloadKey changes.
    LaunchedEffect(reloadKey) {
        // The flag is cleared only after the result callbacks run, so the spinner covers the whole
        // request.
        loading = true
        api.getAdminJobCenter()
            .onSuccess { center = it }
            .onFailure {
                // Falls back to a localized text when the failure carries no message.
                message = it.message ?: localizedUiText(
                    "Центр заданий недоступен",
                    "Тапсырмалар орталығы қолжетімсіз",
                    "Job center unavailable",
                    "Görev merkezi kullanılamıyor",
                )
            }
        loading = false
    }

    // Recomputed on every recomposition from the current `center` and `filter`; a null `center`
    // yields an empty list.
    val jobs = center?.jobs.orEmpty().filter { job ->
        when (filter) {
            JobCenterFilter.ALL -> true
            // RUNNING groups five in-progress statuses, so a job with status "RETRYING" appears
            // under Running, not under Failed.
            JobCenterFilter.RUNNING -> job.status in setOf("RUNNING", "PROCESSING", "QUEUED", "RETRYING", "WAITING_ACCESS")
            JobCenterFilter.FAILED -> job.status == "FAILED"
            JobCenterFilter.BLOCKED -> job.status == "BLOCKED"
            // Dead-letter filtering uses the boolean flag rather than the status string, so a job
            // with status "FAILED" and `deadLetter` true appears under both Failed and
            // Dead-letter.
            JobCenterFilter.DEAD_LETTER -> job.deadLetter
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            // The header card holds the title, the loading spinner, the counters, the last message
            // and the filter chips.
            JobPanelCard {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text(localizedUiText("Центр заданий", "Тапсырмалар орталығы", "Job center", "Görev merkezi"), color = colors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Black)
                    if (loading) CircularProgressIndicator(color = colors.text2, modifier = Modifier.height(16.dp), strokeWidth = 2.dp)
                }
                Text(localizedUiText("В работе ${center?.running ?: 0}", "Орындалуда ${center?.running ?: 0}", "Running ${center?.running ?: 0}", "Çalışıyor ${center?.running ?: 0}"), color = colors.text2, fontSize = 10.sp)
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
                    JobMetric(localizedUiText("Успешно", "Сәтті", "Success", "Başarılı"), "${center?.succeeded ?: 0}", colors, colors.text2)
                    // These two metric labels are literal text and are not passed through
                    // localizedUiText.
                    JobMetric("Failed", "${center?.failed ?: 0}", colors, Color(0xFFFF6B6B))
                    JobMetric("Dead-letter", "${center?.deadLetter ?: 0}", colors, Color(0xFFFFB020))
                    JobMetric(localizedUiText("В работе", "Орындалуда", "Running", "Çalışıyor"), "${center?.running ?: 0}", colors)
                }
                if (message.isNotEmpty()) {
                    Text(message, color = colors.text2, fontSize = 9.sp)
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // One chip per enum entry in declaration order. The chip matching the current
                    // filter gets the accent color, and a tap only swaps the filter, with no
                    // refetch.
                    JobCenterFilter.entries.forEach { nextFilter ->
                        Button(
                            onClick = { filter = nextFilter },
                            colors = ButtonDefaults.buttonColors(if (filter == nextFilter) colors.accent else colors.cardStrong, colors.text1),
                        ) { Text(nextFilter.localizedTitle(), fontSize = 9.sp, fontWeight = FontWeight.Bold) }
                    }
                }
            }
        }

        jobs.forEach { job ->
            item(job.type + ":" + job.id) {
                JobPanelCard {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                            Text(job.title, color = colors.textPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                            Text("${job.scopeName} · ${job.actor} · ${jobDateTime(job.updatedAt)}", color = colors.textMuted, fontSize = 8.sp)
                        }
                        // Caps the badge area at 140dp so a long type or status wraps onto a new
                        // line instead of squeezing the title column.
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalArrangement = Arrangement.spacedBy(4.dp), modifier = Modifier.widthIn(max = 140.dp)) {
                            Badge(containerColor = typeColor(job.type)) { Text(job.type, color = Color.Black, fontSize = 8.sp, fontWeight = FontWeight.Bold) }
                            Badge(containerColor = jobStatusColor(job.status)) { Text(job.status, color = Color.Black, fontSize = 8.sp, fontWeight = FontWeight.Bold) }
                        }
                    }
                    // For dead-letter jobs the checkpoint is also shown in the larger, brighter
                    // style, in addition to the muted detail line below.
                    if (job.deadLetter) {
                        Text(job.checkpoint, color = colors.text2, fontSize = 9.sp)
                    }
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Shows the current attempt against the limit, e.g. "Attempt 2/5".
                        Text("${localizedUiText("Попытка", "Әрекет", "Attempt", "Deneme")} ${job.attempt}/${job.maxAttempts}", color = colors.textMuted, fontSize = 8.sp)
                        Text("checkpoint: ${job.checkpoint}", color = colors.textMuted, fontSize = 8.sp)
                        Text("idempotency: ${job.idempotencyKey}", color = colors.textMuted, fontSize = 8.sp)
                    }
                    // Retry is offered only for SYNC jobs flagged dead-letter. The button is
                    // disabled while any load or retry is running and only stores the job, leaving
                    // the request to the dialog.
                    if (job.type == "SYNC" && job.deadLetter) {
                        Button(
                            onClick = { retryCandidate = job },
                            enabled = !loading,
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(colors.accent, colors.text1),
                        ) {
                            Text(localizedUiText("Повторить отправку в 1C", "1C-ге қайта жіберу", "Retry 1C sync", "1C sync yeniden dene"), fontSize = 9.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }

        // Shown whenever no request is in flight and the filtered list is empty, which includes an
        // active filter with no matches and a failed first load.
        if (!loading && jobs.isEmpty()) {
            item {
                JobPanelCard {
                    Text(localizedUiText("Задания не найдены.", "Тапсырмалар табылмады.", "No jobs found.", "Görev bulunamadı."), color = colors.text2, fontSize = 11.sp)
                }
            }
        }
    }

    // The dialog is composed only while a retry candidate exists. Dismissing or cancelling nulls
    // it without calling the API.
    retryCandidate?.let { job ->
        AdaptiveFormAlert(
            onDismissRequest = { retryCandidate = null },
            title = {
                Text(
                    localizedUiText(
                        "Повторить задание?",
                        "Тапсырманы қайталау керек пе?",
                        "Retry job?",
                        "Görevi yeniden dene?",
                    ),
                    fontWeight = FontWeight.Bold,
                )
            },
            text = {
                Text(
                    localizedUiText(
                        "{type}: {title}\nПопытка {attempt}\n\nОперация использует idempotency key и не должна создавать дубликаты.",
                        "{type}: {title}\nӘрекет {attempt}\n\nОперация idempotency key пайдаланады және көшірме жасамауы тиіс.",
                        "{type}: {title}\nAttempt {attempt}\n\nThe operation uses an idempotency key and must not create duplicates.",
                        "{type}: {title}\nDeneme {attempt}\n\nİşlem bir idempotency key kullanır ve kopya oluşturmamalıdır.",
                        "type" to job.type,
                        "title" to job.title,
                        "attempt" to (job.attempt + 1).toString(),
                    ),
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        retryCandidate = null
                        scope.launch {
                            // The candidate is cleared before launching so the dialog closes at
                            // once. The `loading` check skips the request if another load or retry
                            // is already running.
                            if (!loading) {
                                loading = true
                                // Retries by company id and job id taken from the confirmed job,
                                // not from any later list state.
                                api.retrySyncJob(job.companyId, job.id)
                                    .onSuccess { message = it.message }
                                    .onFailure {
                                        message = it.message ?: localizedUiText(
                                            "Повтор 1C отклонён",
                                            "1C қайталауы қабылданбады",
                                            "1C retry was rejected",
                                            "1C yeniden denemesi reddedildi",
                                        )
                                    }
                                // Runs after success and after failure alike, so the list always
                                // refetches after a retry attempt and picks up the job's new
                                // status.
                                loading = false
                                reloadKey += 1
                            }
                        }
                    },
                ) {
                    Text(
                        localizedUiText(
                            "Повторить",
                            "Қайталау",
                            "Retry",
                            "Yeniden dene",
                        ),
                    )
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { retryCandidate = null },
                ) {
                    Text(
                        localizedUiText(
                            "Отмена",
                            "Болдырмау",
                            "Cancel",
                            "Vazgeç",
                        ),
                    )
                }
            },
        )
    }
}

/**
 * Wraps content in a full-width card with 16dp padding and 10dp spacing between children, giving
 * every panel section the same frame.
 */
@Composable
private fun JobPanelCard(content: @Composable ColumnScope.() -> Unit) {
    val colors = optioColors()
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = colors.card),
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            content()
        }
    }
}

/**
 * Draws one counter tile with the number above its muted label. `valueColor` defaults to the
 * theme's primary text color when the caller passes none.
 */
@Composable
private fun JobMetric(title: String, value: String, colors: OptioThemeColors, valueColor: Color = colors.textPrimary) {
    Column(modifier = Modifier.background(colors.cardStrong).padding(horizontal = 11.dp, vertical = 8.dp)) {
        Text(value, color = valueColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Text(title, color = colors.textMuted, fontSize = 9.sp)
    }
}

/**
 * Maps status strings to badge colors in groups: finished states, failures, retrying or blocked,
 * and in-progress. Any unknown status falls back to a neutral color instead of failing.
 */
internal fun jobStatusColor(status: String): Color = when (status) {
    "SUCCEEDED", "COMMITTED", "ROLLED_BACK" -> Color(0xFF31D17C)
    "FAILED", "DEAD_LETTER" -> Color(0xFFFF6B75)
    "RETRYING", "BLOCKED" -> Color(0xFFFFB547)
    "RUNNING", "QUEUED", "PROCESSING", "WAITING_ACCESS" -> Color(0xFF4EA3FF)
    else -> Color(0xFF91A4BC)
}

/**
 * Colors the type badge. Types other than IMPORT, SYNC and BILLING get the same fallback color
 * used for unknown statuses.
 */
internal fun typeColor(type: String): Color = when (type) {
    "IMPORT" -> Color(0xFF4EA3FF)
    "SYNC" -> Color(0xFF7C6CFF)
    "BILLING" -> Color(0xFFFFB547)
    else -> Color(0xFF91A4BC)
}

/**
 * Treats the value as epoch milliseconds and converts it to the device's current time zone, so the
 * same job can show a different time on another device.
 */
private fun jobDateTime(value: Long): String {
    val dt = Instant.fromEpochMilliseconds(value).toLocalDateTime(TimeZone.currentSystemDefault())
    // Produces "yyyy-MM-dd HH:mm" and drops the seconds. Hour 7 and minute 5 become "07:05"
    // through zero-padding.
    return "${dt.date} ${dt.hour.toString().padStart(2, '0')}:${dt.minute.toString().padStart(2, '0')}"
}
