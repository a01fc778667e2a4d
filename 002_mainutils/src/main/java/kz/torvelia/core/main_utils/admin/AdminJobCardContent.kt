/*
 * Renders the body of one admin job card inside a caller's column: a header with type, optional
 * dead-letter marker, title, organization and status, then the failure reason, the job's flow
 * details and a single action line. The job is read-only here; the two shared states connect the
 * card to its caller, which supplies `loading` and reads back the job placed in `retryCandidate`.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.auth.api.AdminJobDto
import kz.torvelia.core.formatPlatformDateTime
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.theme.OptioThemeColors

/**
 * The card never clears `retryCandidate` or changes `loading`; it only writes the chosen job and
 * reads the flag.
 */
private class AdminJobCardContent(
    private val job: AdminJobDto,
    private val colors: OptioThemeColors,
    private val retryCandidate: MutableState<AdminJobDto?>,
    private val loading: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(jobPanelCard: ColumnScope) {
        // Running inside the caller's ColumnScope stacks these rows in the caller's column instead
        // of a new one.
        with(jobPanelCard) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // Weight 1f gives the text column all width left after the status, keeping the
                // status at the right edge.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(job.type, color = typeColor(job.type), fontSize = 10.sp, fontWeight = FontWeight.Bold)
                        if (job.deadLetter) Text("DEAD-LETTER", color = Color(0xFFFF6B75), fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                    Text(job.title, color = colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    // A blank organization name falls back to the id, so an empty name still shows
                    // something.
                    Text(job.organizationName.ifBlank { job.organizationId }, color = colors.textMuted, fontSize = 10.sp)
                }
                Text(job.status, color = jobStatusColor(job.status), fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
            if (job.reason.isNotBlank()) {
                // Only FAILED, BLOCKED and DEAD_LETTER turn the reason amber; any other status
                // with a reason uses the secondary colour.
                Text(job.reason, color = if (job.status in setOf("FAILED", "BLOCKED", "DEAD_LETTER")) Color(0xFFFFB547) else colors.textSecondary, fontSize = 11.sp)
            }
            HorizontalDivider(color = colors.border)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                AdminJobFlowContent(job, colors)
            }
            when {
                // Retryable is checked first, so a retryable failed IMPORT shows the button, not
                // the hint; a job matching neither branch shows no action.
                job.retryable -> Button(onClick = { retryCandidate.value = job }, enabled = !loading.value) { Text("Retry") }
                job.type == "IMPORT" && job.status in setOf("FAILED", "BLOCKED") -> Text(
                    localizedUiText(
                        ru = "Повтор импорта доступен только через исходный файл и новый preview.",
                        kk = "Импортты тек бастапқы файл және жаңа preview арқылы қайталауға болады.",
                        en = "Import can only be retried from the source file with a new preview.",
                        tr = "İçe aktarma yalnızca kaynak dosya ve yeni bir preview ile yeniden denenebilir.",
                    ),
                    color = colors.textMuted,
                    fontSize = 10.sp,
                )
            }
        }
    }
}

/** The job's flow facts: scope and actor, attempt of the limit, checkpoint, idempotency key and last change. */
@Composable
private fun FlowRowScope.AdminJobFlowContent(job: AdminJobDto, colors: OptioThemeColors) {
    Text("${job.scopeName} · ${job.actor}", color = colors.textMuted, fontSize = 10.sp)
    Text("${localizedUiText("Попытка", "Әрекет", "Attempt", "Deneme")} ${job.attempt}/${job.maxAttempts}", color = colors.textMuted, fontSize = 10.sp)
    Text("checkpoint: ${job.checkpoint}", color = colors.textMuted, fontSize = 10.sp)
    Text("idempotency: ${job.idempotencyKey}", color = colors.textMuted, fontSize = 10.sp)
    Text(formatPlatformDateTime(job.updatedAt), color = colors.textMuted, fontSize = 10.sp)
}
