/*
 * Turns workspace data into display text for a desktop table, with dashes for missing values, and
 * lays out each row as weighted text cells followed by an action slot.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kz.torvelia.core.operations.B2bSupplierChoice

// A table row: the first cell is wider than the others, and the action sits in its own trailing cell.
@Composable
internal fun B2bRow(vararg values: String, action: @Composable () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weights are relative, so with two values the widths split 1.3 : 1 : 0.9 of the row width
        // that remains after spacing.
        values.forEachIndexed { index, value ->
            Text(
                text = value,
                modifier = Modifier.weight(if (index == 0) 1.3f else 1f)
            )
        }
        Box(modifier = Modifier.weight(0.9f), contentAlignment = Alignment.TopStart) {
            action()
        }
    }
}

/**
 * An unknown id or an empty list gives a dash.
 */
internal fun List<B2bSupplierChoice>.label(id: String): String =
    firstOrNull { it.id == id }?.name ?: "—"

/**
 * No digit grouping: 1500 shows as "1500 ₸".
 */
internal fun b2bMoney(value: Long?): String = value?.let { "$it ₸" } ?: "—"

/**
 * The zone is fixed, so every device shows the same Almaty wall-clock time.
 */
internal fun b2bInviteDate(value: Long): String =
    Instant.ofEpochMilli(value)
        .atZone(ZoneId.of("Asia/Almaty"))
        .format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"))

/**
 * Any code not listed falls back to the pending label.
 */
private fun invitationStatus(value: String): String = when (value) {
    "ACCEPTED" -> "Принято"
    "EXPIRED" -> "Истекло"
    "REVOKED" -> "Отозвано"
    else -> "Ожидает"
}
