/*
 * Lays out the desktop workspace: a top bar, then a row with the sidebar, the content area and
 * gaps, with a loading overlay on top while the app is busy. In full screen the top bar and the
 * sidebar are left out, so the content fills the window. Busy state comes from two shared
 * state flows collected as Compose state, so the overlay shows and hides as they change. The
 * appearance callback reaches the content through a composition local, and
 * WorkspaceDialogAppearanceAction reads it to draw its button.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.operations.AppOperationCoordinator
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.theme.optioColors
import kz.torvelia.core.utils.model.data.MenuItem
import kz.torvelia.core.utils.model.data.UserProfile

/**
 * The null default means readers outside a DesktopScaffold get no action, and
 * WorkspaceDialogAppearanceAction then draws nothing.
 */
private val LocalWorkspaceAppearanceAction = staticCompositionLocalOf<(() -> Unit)?> { null }

@Composable
fun DesktopScaffold(
    profile: UserProfile,
    profiles: List<UserProfile>,
    sidebarItems: List<MenuItem>,
    selectedMenuId: String,
    onProfileSwitch: (UserProfile) -> Unit,
    onMenuItemClick: (String) -> Unit,
    language: String,
    onLanguageChange: (String) -> Unit,
    onBranchChange: (String) -> Unit,
    onNotificationsClick: () -> Unit,
    onSyncClick: () -> Unit,
    onProfileClick: () -> Unit,
    onAppearanceClick: () -> Unit,
    fullScreen: Boolean = false,
    content: @Composable () -> Unit,
) {
    val colors = optioColors()
    val bootstrapState by OperationsBootstrapCache.state.collectAsState()
    val appOperationState by AppOperationCoordinator.state.collectAsState()
    // Either flag alone is enough to show the overlay.
    val isAppBusy = appOperationState.isBlocking || bootstrapState.isBranchSwitching

    BoxWithConstraints(Modifier.fillMaxSize().background(colors.appBackground)) {
        // Below a 1050dp width the layout goes compact: at 1000dp the side gap is 6dp and the
        // right gap 8dp, while at 1200dp they are 10dp and 16dp.
        val horizontalInset = if (maxWidth < 1050.dp) 6.dp else 10.dp
        val topInset = if (maxWidth < 1050.dp) 8.dp else 16.dp
        Column(Modifier.fillMaxSize()) {
            if (!fullScreen) {
                DesktopTopBar(
                    profile = profile,
                    profiles = profiles,
                    commandItems = sidebarItems,
                    onProfileSwitch = onProfileSwitch,
                    onCommandClick = onMenuItemClick,
                    language = language,
                    onLanguageChange = onLanguageChange,
                    onBranchChange = onBranchChange,
                    onNotificationsClick = onNotificationsClick,
                    onSyncClick = onSyncClick,
                    onProfileClick = onProfileClick,
                    onAppearanceClick = onAppearanceClick,
                )
                Spacer(Modifier.fillMaxWidth().height(if (this@BoxWithConstraints.maxWidth < 1050.dp) 6.dp else 10.dp))
            }
            Row(Modifier.fillMaxSize()) {
                // The sidebar's compact flag uses the same 1050dp breakpoint as the gaps.
                if (!fullScreen) {
                    Sidebar(sidebarItems, selectedMenuId, onMenuItemClick, forceCompact = this@BoxWithConstraints.maxWidth < 1050.dp)
                    Spacer(Modifier.fillMaxHeight().width(horizontalInset))
                }
                // weight(1f) gives the content all the width left after the sidebar and both gaps.
                Box(Modifier.weight(1f).fillMaxHeight()) {
                    val actionHandler = onAppearanceClick
                    CompositionLocalProvider(LocalWorkspaceAppearanceAction provides actionHandler) {
                        content()
                    }
                }
                // The right-hand gap takes its width from topInset, so it is 8dp or 16dp.
                Spacer(Modifier.fillMaxHeight().width(topInset))
            }
        }
        // Placed after the Column inside the BoxWithConstraints, so the overlay is drawn over the
        // whole workspace.
        if (isAppBusy) {
            // A blank operation message falls back to the localized sync title.
            val blockingMessage = appOperationState.message.ifBlank {
                OptioStrings.t(OptioStringKey.MobileSyncTitle)
            }
            BlockingLoadingOverlay(message = blockingMessage)
        }
    }
}

/**
 * Dims the whole area and takes every pointer event, so nothing under it can be clicked while the
 * blocking operation runs, and shows its message beside a progress ring.
 */
@Composable
internal fun BlockingLoadingOverlay(message: String) {
    val colors = optioColors()
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.32f))
            .pointerInput(Unit) {
                awaitPointerEventScope {
                    while (true) {
                        awaitPointerEvent().changes.forEach { it.consume() }
                    }
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        Surface(shape = RoundedCornerShape(14.dp), color = colors.panel) {
            Row(
                modifier = Modifier.padding(24.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                CircularProgressIndicator(modifier = Modifier.size(28.dp), color = colors.accent)
                Text(message, color = colors.textPrimary)
            }
        }
    }
}

@Composable
fun WorkspaceDialogAppearanceAction() {
    // Returns before drawing anything when no scaffold provides an action.
    val action = LocalWorkspaceAppearanceAction.current ?: return
    TextButton(onClick = action) { Text("AI") }
}
