/*
 * Lists delivery writes that the server has not confirmed, each with a retry button, and draws
 * nothing when there is nothing to report. The list is read from the api again whenever the
 * session snapshot, the outer busy flag or the local busy flag changes, so the end of a retry
 * reloads it. Retries run on the composition's coroutine scope. On success they call refresh, and
 * on failure they store the message shown above the rows.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.operations.DeliveryWriteKind
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi

@Composable
fun PendingDeliveryPanel(api: OptioOperationsApi, otherWriteBusy: Boolean, refresh: () -> Unit) {
    val account by OptioCoreSessionStore.snapshot.collectAsState()
    val scope = rememberCoroutineScope()
    // Keying on account resets busy and error when the session snapshot changes.
    var busy by remember(account) { mutableStateOf(false) }
    var error by remember(account) { mutableStateOf<String?>(null) }
    // pendingDeliveryWrites returns a Result and is called during composition, only when one of
    // the three keys changes.
    val pending = remember(account, otherWriteBusy, busy) { api.pendingDeliveryWrites() }
    val rows = pending.getOrDefault(emptyList())
    // The panel stays hidden only when there are no rows, the read succeeded and no retry error is
    // held, so a failed read still shows a card with its message.
    if (rows.isEmpty() && pending.isSuccess && error == null) return
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp)) {
            if (rows.isNotEmpty()) {
                Text(localizedUiText("Есть запросы без подтверждения сервера", "Сервер растауынсыз сұраулар бар", "Some requests are not confirmed", "Bazı istekler onaylanmadı"))
            }
            pending.exceptionOrNull()?.message?.let { Text(it) }
            error?.let { Text(it) }
            rows.forEach { command ->
                val kind = when (command.kind) {
                    DeliveryWriteKind.PAYMENT -> localizedUiText("Оплата", "Төлем", "Payment", "Ödeme")
                    DeliveryWriteKind.RETURN -> localizedUiText("Возврат товара", "Тауарды қайтару", "Goods return", "Ürün iadesi")
                    DeliveryWriteKind.TRIP -> localizedUiText("Рейс", "Рейс", "Trip", "Rota")
                    else -> localizedUiText("Доставка", "Жеткізу", "Delivery", "Teslimat")
                }
                // Blank parts are dropped before joining, so empty details with kind "Payment"
                // gives "Payment · " followed by at most 8 characters of target.
                Text(listOf(kind, command.target.take(8), command.details).filter(String::isNotBlank).joinToString(" · "))
                // Disabled while this panel's retry or another write is running, so this panel
                // never starts a retry during another write.
                TextButton(enabled = !busy && !otherWriteBusy, onClick = {
                    busy = true
                    error = null
                    scope.launch {
                        try {
                            api.retryDeliveryWrite(command).fold({ refresh() }, { error = it.message })
                        } finally {
                            // The finally block clears busy even if the retry throws, and changing
                            // busy re-keys the pending read.
                            busy = false
                        }
                    }
                }) { Text(localizedUiText("Повторить сохранение", "Қайта сақтау", "Retry save", "Yeniden kaydet")) }
            }
        }
    }
}
