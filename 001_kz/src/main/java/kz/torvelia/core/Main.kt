/*
 * Starts the desktop program: one window whose content is App. App shows the sign-in form until a
 * user signs in, then the workspace of the session's business module: DesktopScaffold with the
 * module's menu, the open screens as tabs, and the utility screens the top bar opens. Signing out,
 * or OptioSessionExpiryEvents reporting the session expired, brings the sign-in form back. While
 * signed in, background sync passes run once a minute, and WorkspaceSessionSync keeps appearance,
 * language and the realtime refresh in step with the account; the top bar's appearance button
 * opens ProfileAppearanceDialog and its language choice goes to ProfileLanguageSync.
 */
package kz.torvelia.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.input.pointer.isCtrlPressed
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kz.torvelia.auth.api.BusinessModule
import kz.torvelia.auth.api.OptioSessionStore
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.main_utils.DesktopProfileScreen
import kz.torvelia.core.main_utils.DesktopScaffold
import kz.torvelia.core.main_utils.DesktopSignInScreen
import kz.torvelia.core.main_utils.ProfileAppearanceDialog
import kz.torvelia.core.main_utils.ProfileLanguageSync
import kz.torvelia.core.main_utils.UserNotificationCenter
import kz.torvelia.core.main_utils.UtilityScreen
import kz.torvelia.core.main_utils.admin.PlatformConsoleScreen
import kz.torvelia.core.main_utils.WorkspaceSessionSync
import kz.torvelia.core.main_utils.sync.SyncStatusScreen
import kz.torvelia.core.main_utils.signOutDesktop
import kz.torvelia.core.operations.OfflineBackgroundSyncCoordinator
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioSessionExpiryEvents
import kz.torvelia.core.presentation.Screen
import kz.torvelia.core.presentation.WorkspaceScreenContent
import kz.torvelia.core.presentation.WorkspaceTabs
import kz.torvelia.core.presentation.component.TabNavigator
import kz.torvelia.core.presentation.workspaceMenuIdFor
import kz.torvelia.core.presentation.workspaceMenuItems
import kz.torvelia.core.presentation.workspaceScreenFor
import kz.torvelia.core.presentation.workspaceScreenTitle
import kz.torvelia.core.presentation.workspaceStartScreen
import kz.torvelia.core.theme.OptioAppTheme
import kz.torvelia.core.theme.ProvideOptioSystemAppearance
import kz.torvelia.core.theme.desktopSystemIsDark
import kz.torvelia.core.theme.rememberDeviceAppearance
import kz.torvelia.core.utils.model.data.UserProfile
import kz.torvelia.core.utils.place_holder.CompanyRegistrationScreen

fun main() {
    // Before the first text, so the window opens in the saved language.
    OptioStrings.initializePersistence()
    application {
        Window(onCloseRequest = ::exitApplication, title = "Optio", state = rememberWindowState(width = 1440.dp, height = 900.dp)) {
            ProvideOptioSystemAppearance(desktopSystemIsDark(System.getProperty("os.name").startsWith("Mac"), window.isVisible)) { App() }
        }
    }
}

@Composable
fun App() {
    val scope = rememberCoroutineScope()
    val session by OptioCoreSessionStore.snapshot.collectAsState()
    val access by OptioSessionStore.context.collectAsState()
    var profile by remember { mutableStateOf<UserProfile?>(null) }
    // Shown on the sign-in form after the session expired.
    var notice by remember { mutableStateOf<String?>(null) }
    // The platform console (admin token) and the company registration open from the sign-in form and return to it.
    var console by remember { mutableStateOf(false) }
    var registration by remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        OptioSessionExpiryEvents.events.collect { expired ->
            signOutDesktop(notifyBackend = false)
            profile = null
            notice = expired.message
        }
    }

    OptioAppTheme(rememberDeviceAppearance(session?.userId, session?.organizationId)) {
        val signedIn = profile
        val module = access?.module
        if (signedIn == null || module == null) {
            if (console) PlatformConsoleScreen(onBack = { console = false })
            else if (registration) CompanyRegistrationScreen(onBack = { registration = false })
            else DesktopSignInScreen(
                notice = notice, onSignedIn = { profile = it; notice = null }, onOpenConsole = { console = true }, onOpenRegistration = { registration = true },
            )
        } else {
            DesktopWorkspace(
                profile = signedIn,
                module = module,
                onSignOut = {
                    scope.launch {
                        signOutDesktop()
                        profile = null
                    }
                },
            )
        }
    }
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun DesktopWorkspace(
    profile: UserProfile,
    module: BusinessModule,
    onSignOut: () -> Unit,
) {
    val windowInfo = LocalWindowInfo.current
    val navigator = remember(profile) { TabNavigator(workspaceStartScreen(module, profile)) }
    var utility by remember { mutableStateOf<UtilityScreen?>(null) }
    var appearanceOpen by remember { mutableStateOf(false) }
    // The screen whose full-screen toggle is on: while its tab is shown the frame hides its bars.
    val fullScreen = remember(profile) { mutableStateOf<Screen?>(null) }

    // Ctrl-click opens the screen in a new tab.
    fun openMenuItem(id: String) {
        val screen = workspaceScreenFor(module, id) ?: return
        utility = null
        navigator.navigate(screen, windowInfo.keyboardModifiers.isCtrlPressed)
    }

    WorkspaceSessionSync()
    LaunchedEffect(profile) {
        while (true) {
            OfflineBackgroundSyncCoordinator.runOnce(refreshBootstrapDelta = true)
            delay(60_000)
        }
    }

    DesktopScaffold(
        profile = profile,
        profiles = listOf(profile),
        sidebarItems = workspaceMenuItems(module, profile, ::openMenuItem),
        selectedMenuId = if (utility == null) workspaceMenuIdFor(module, navigator.openTabs[navigator.selectedTabIndex]) else "",
        onProfileSwitch = {},
        onMenuItemClick = ::openMenuItem,
        language = OptioStrings.displayCode(),
        onLanguageChange = ProfileLanguageSync::choose,
        // The top bar has switched the workspace to the branch; the shown screen is built again.
        onBranchChange = { navigator.refreshSelectedTab() },
        onNotificationsClick = { utility = UtilityScreen.Notifications },
        onSyncClick = { utility = UtilityScreen.Sync },
        onProfileClick = { utility = UtilityScreen.Profile },
        onAppearanceClick = { appearanceOpen = true },
        fullScreen = fullScreen.value == navigator.openTabs[navigator.selectedTabIndex],
    ) {
        val current = utility
        if (current == null) {
            WorkspaceTabs(navigator, title = { workspaceScreenTitle(module, it) }) { screen ->
                WorkspaceScreenContent(screen, profile, fullScreen) { navigator.navigate(it, false) }
            }
        } else {
            UtilityScreenContent(
                current, profile, onBack = { utility = null }, onSignOut = onSignOut,
                onOpenNotifications = { utility = UtilityScreen.Notifications },
                onOpenOrganization = { utility = null; navigator.navigate(Screen.Administration, false) },
            )
        }
    }
    if (appearanceOpen) ProfileAppearanceDialog(onDismiss = { appearanceOpen = false })
}

/** The profile, sync and notification screens the top bar opens, over the tabs until closed. */
@Composable
private fun UtilityScreenContent(
    screen: UtilityScreen,
    profile: UserProfile,
    onBack: () -> Unit,
    onSignOut: () -> Unit,
    onOpenNotifications: () -> Unit,
    onOpenOrganization: () -> Unit,
) {
    when (screen) {
        UtilityScreen.Profile -> DesktopProfileScreen(profile, onBack, onSignOut, onOpenNotifications)
        UtilityScreen.Sync -> SyncStatusScreen(onBack = onBack, onOpenOrganization = onOpenOrganization)
        UtilityScreen.Notifications -> UserNotificationCenter(onBack = onBack)
    }
}
