/*
 * What runs for a signed-in session besides its screens: the account appearance sync against
 * /api/v2/me/appearance, the profile language sync, and the realtime socket that refreshes the
 * workspace when another session changes the organization's data. All three stop when the session
 * ends or this leaves the composition.
 */
package kz.torvelia.core.main_utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import kotlinx.coroutines.launch
import kz.torvelia.core.getPlatform
import kz.torvelia.core.operations.OptioAccountAppearanceSource
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.realtime.OptioRealtimeSessionRuntime
import kz.torvelia.core.theme.currentDeviceAppearance

@Composable
fun WorkspaceSessionSync() {
    val session by OptioCoreSessionStore.snapshot.collectAsState()
    val controller = currentDeviceAppearance()
    LaunchedEffect(session, controller) {
        val active = session ?: return@LaunchedEffect
        val api = OptioOperationsApi().forSession(active)
        launch { controller.accountSync.synchronize(OptioAccountAppearanceSource(api, active)) }
        ProfileLanguageSync.run(api)
    }
    DisposableEffect(session?.token) {
        OptioRealtimeSessionRuntime.startForCurrentSession(getPlatform().name)
        onDispose { OptioRealtimeSessionRuntime.stop() }
    }
}
