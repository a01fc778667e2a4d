/*
 * Shows the DMS dashboard in a wide dialog. The dashboard, period, error text and loading flag are
 * kept as remembered Compose state. The dashboard is fetched once, when the panel first enters
 * composition, and every value is handed to DmsPanelContent for drawing. The local load function
 * clears the old error, stores either the result or the failure text, and then drops the loading
 * flag.
 */
package kz.torvelia.core.main_utils.dms

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kz.torvelia.core.isDesktop
import kz.torvelia.core.dms.DmsDashboard
import kz.torvelia.core.operations.OptioOperationsApi

@Composable
fun DmsPanel(api: OptioOperationsApi, close: () -> Unit) {
    val scope = rememberCoroutineScope()
    val desktop = isDesktop()
    // Null until the first successful load. A later failure leaves the last good dashboard in
    // place, because only the success branch writes it.
    var data by remember { mutableStateOf<DmsDashboard?>(null) }
    var period by remember { mutableStateOf("") }
    var focusPartnerId by remember { mutableStateOf<String?>(null) }
    var selectedRegion by remember { mutableStateOf<String?>(null) }
    var networkOpen by remember { mutableStateOf(false) }
    var networkInviteCode by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }

    // The parameter hides the state of the same name, so a call with no argument asks for the
    // dashboard with no focus partner.
    suspend fun load(focusPartnerId: String? = null) {
        loading = true
        error = null
        api.getDmsDashboard(focusPartnerId)
            .onSuccess {
                data = it
                period = it.period
            }
            .onFailure { error = it.message ?: "Ошибка загрузки DMS" }
        // Reached after either branch, so the flag ends false on both success and a returned
        // failure.
        loading = false
    }

    // The Unit key runs the load once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) { load() }
    // Turning off the platform default width lets the Surface's width fraction apply: 87% of the
    // window on desktop and 97% elsewhere.
    Dialog(onDismissRequest = close, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        val colorScheme = MaterialTheme.colorScheme
        Surface(
            modifier = Modifier.fillMaxWidth(if (desktop) 0.87f else 0.97f).padding(10.dp),
            shape = MaterialTheme.shapes.large,
            color = colorScheme.surface,
            contentColor = colorScheme.onSurface
        ) {
            DmsPanelContent(
                scope = scope,
                api = api,
                desktop = desktop,
                close = close,
                colorScheme = colorScheme,
                data = data,
                error = error,
                loading = loading,
                period = period,
                networkOpen = networkOpen,
                focusPartnerId = focusPartnerId,
                networkInviteCode = networkInviteCode,
                selectedRegion = selectedRegion
            )
        }
    }
}
