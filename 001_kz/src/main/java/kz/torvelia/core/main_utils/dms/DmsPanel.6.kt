/*
 * Renders the per-region monthly plan editor for the DMS dashboard, plus shared DMS widgets and
 * formatters. DmsRegionPlans walks report.regions, keeps one editable target per region and sends
 * a REGION_PLAN command through the caller's submit callback, using the region name as its id. The
 * busy flag disables every submit button. The title, text field and option chips are thin Compose
 * wrappers. The formatters turn status codes, tenge amounts and percentages into display text, and
 * show a dash for null.
 */
package kz.torvelia.core.main_utils.dms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.math.roundToLong
import kz.torvelia.core.dms.DmsAction
import kz.torvelia.core.dms.DmsCommand
import kz.torvelia.core.dms.DmsDashboard
import kz.torvelia.core.dms.DmsOption

@Composable
internal fun DmsRegionPlans(
    report: DmsDashboard,
    busy: Boolean,
    submit: (DmsAction, DmsCommand) -> Unit,
) {
    if (report.regions.isEmpty()) return
    DmsTitle("Планы по регионам")
    report.regions.forEach { scope ->
        // Keyed so the edited target follows its region when the list changes
        key(scope.name, scope.totals.targetTenge) {
            // Because the server target is part of the key, a new target from the report discards
            // any unsent edit and reseeds the field; a null target seeds an empty field.
            val target = remember { mutableStateOf(scope.totals.targetTenge?.toString().orEmpty()) }
            Text("${scope.name} · ${scope.totals.attainmentPercent.dmsPercent()}")
            DmsField(target.value, "Месячная цель, ₸") { target.value = it }
            TextButton(
                {
                    submit(
                        DmsAction.REGION_PLAN,
                        DmsCommand(
                            regionId = scope.name,
                            month = report.month,
                            targetTenge = target.value.toLongOrNull(),
                        ),
                    )
                },
                enabled = !busy && (target.value.toLongOrNull() ?: 0L) > 0L,
            ) { DmsButtonLabel() }
        }
    }
}

@Composable
internal fun DmsOptions(
    items: List<DmsOption>,
    selected: String?,
    pick: (String) -> Unit,
) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items.forEach { item ->
            FilterChip(
                selected = selected == item.id,
                onClick = { pick(item.id) },
                label = { DmsOptionLabel(item) },
            )
        }
    }
}

@Composable
internal fun DmsField(
    value: String,
    label: String,
    change: (String) -> Unit,
) {
    OutlinedTextField(
        value = value,
        onValueChange = change,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
    )
}

@Composable
internal fun DmsTitle(label: String) {
    HorizontalDivider()
    Text(label, style = MaterialTheme.typography.titleMedium)
}

/**
 * Status codes not listed here are shown unchanged.
 */
internal fun dmsStatus(value: String): String = when (value) {
    "ACTIVE" -> "Активно"
    "PENDING" -> "Ожидает партнёра"
    "REVOKED" -> "Доступ отозван"
    "EXPIRED" -> "Приглашение истекло"
    else -> value
}

internal fun Long?.dmsMoney(): String = this?.let { "$it ₸" } ?: "—"

/**
 * Rounds to one decimal place: 12.345 becomes 123.45, rounds to 123, divides back to 12.3 and
 * displays as "12.3%".
 */
internal fun Double?.dmsPercent(): String =
    this?.let { "${(it * 10).roundToLong() / 10.0}%" } ?: "—"
