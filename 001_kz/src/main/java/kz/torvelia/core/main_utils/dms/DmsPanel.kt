/*
 * Shows a DMS button that opens DmsPanel, and ties the panel's lifetime to the current session and
 * the bootstrap context generation. When either of these changes, the open flag resets to false,
 * so the panel closes. Nothing is rendered while there is no session or while a branch switch is
 * in progress.
 */
package kz.torvelia.core.main_utils.dms

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi

// Бөлісу түрлерінің экрандағы атаулары.
private val sharingLabels = linkedMapOf(
    "SECONDARY" to "Вторичные продажи · количество",
    "REVENUE" to "Вторичный оборот · ₸",
    "STOCK" to "Остатки по SKU",
    "PRESENCE" to "Представленность",
)

/**
 * DMS панелін ашатын батырма. Сессия жоқ болса немесе филиал ауысып жатса, ештеңе көрсетілмейді.
 */
@Composable
fun DmsEntry() {
    // Remembered without keys, so every recomposition and every panel opening reuses one api
    // instance.
    val api = remember { OptioOperationsApi() }
    val session by OptioCoreSessionStore.snapshot.collectAsState()
    val context by OperationsBootstrapCache.state.collectAsState()
    // Сессия немесе контекст ұрпағы ауысқанда панель жабылады.
    var open by remember(session, context.generation) { mutableStateOf(false) }
    if (session == null || context.isBranchSwitching()) return

    TextButton(onClick = { open = true }) {
        Icon(Icons.Filled.Inventory2, null, Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text("DMS")
    }

    if (open) {
        // Keying on the same values as the open flag means a panel shown after a session or
        // generation change starts with fresh remembered state instead of reusing the previous
        // panel's.
        key(session, context.generation) {
            DmsPanel(api = api, close = { open = false })
        }
    }
}
