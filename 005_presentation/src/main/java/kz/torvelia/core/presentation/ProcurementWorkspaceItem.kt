/*
 * Draws the top of the procurement list as stacked items in a lazy list scope. The caller owns
 * every state object passed in: this header reads them and writes back only the error text, the
 * refresh counter and the receipts/requests toggle. Work done when those values change happens
 * outside this file.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kz.torvelia.core.theme.OptioThemeColors

/**
 * Header item of the procurement list: warehouse picker with a refresh button,
 * loading indicator, error and notice messages and the receipts/requests switch.
 */
@Composable
internal fun LazyItemScope.ProcurementWorkspaceHeader(
    warehousePicker: @Composable () -> Unit,
    errorState: MutableState<String?>,
    refreshState: MutableIntState,
    busyState: MutableState<Boolean>,
    loadingState: MutableState<Boolean>,
    colors: OptioThemeColors,
    warehouseErrorState: MutableState<String?>,
    noticeState: MutableState<String?>,
    canPurchase: Boolean,
    showReceiptsState: MutableState<Boolean>,
) {
    // Property delegation reads and writes straight through to the caller's state holders.
    // Assigning to `error`, `refresh` or `showReceipts` changes the caller's state, and the rest
    // are read-only views.
    var error by errorState
    var refresh by refreshState
    val busy by busyState
    val loading by loadingState
    val warehouseError by warehouseErrorState
    val notice by noticeState
    var showReceipts by showReceiptsState

    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.weight(1f)) {
            warehousePicker()
        }
        // A tap clears the shown error and increments the counter, so the counter gets a new value
        // on every tap (for example 3 becomes 4), even when nothing else changed. The button is
        // disabled while `busy` is true.
        TextButton(
            onClick = {
                error = null
                refresh++
            },
            enabled = !busy,
        ) {
            Icon(Icons.Default.Refresh, contentDescription = "Обновить")
        }
    }
    // The bar has no progress value, so it is indeterminate and stays only while `loading` is
    // true.
    if (loading) {
        LinearProgressIndicator(Modifier.fillMaxWidth())
    }
    // Each message shows independently, so both error lines and the notice can appear together.
    error?.let { Text(it, color = colors.danger) }
    warehouseError?.let { Text(it, color = colors.danger) }
    notice?.let { Text(it, color = colors.success) }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // When `canPurchase` is false, only the requests chip shows. `showReceipts` is not reset
        // here, so if it is still true, neither chip looks selected.
        if (canPurchase) {
            FilterChip(
                selected = showReceipts,
                onClick = { showReceipts = true },
                label = { Text("Приём") },
            )
        }
        FilterChip(
            selected = !showReceipts,
            onClick = { showReceipts = false },
            label = { Text("Заявки") },
        )
    }
}
