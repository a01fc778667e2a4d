/*
 * Renders the desktop header row: an appearance button, global search, sync status, account
 * switcher, branch or level selector, language, notifications and the profile avatar. Search
 * results are rebuilt locally from the typed query, the bootstrap cache state and the command
 * items. For users who can manage organizations and hold a non-blank token, an effect loads the
 * active backend branches and then corrects the stored selection when it no longer matches them.
 * The selected level is kept in SelectedManagementLevelStore under a key built from the
 * organization and phone. The available width decides which controls appear and whether search
 * moves to a second row.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kz.torvelia.core.access.canManageOrganizations
import kz.torvelia.core.operations.currentOfflineSyncState
import kz.torvelia.core.operations.OperationBranchDto
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.theme.optioColors
import kz.torvelia.core.utils.model.data.MenuItem
import kz.torvelia.core.utils.model.data.UserProfile

// Label of the organization-wide management level.
private const val ADMINISTRATION_LEVEL = "Администрирование"

// Desktop top bar with global search, branch and level selectors, sync, language,
// notification and profile controls.
@Composable
fun DesktopTopBar(
    profile: UserProfile,
    profiles: List<UserProfile>,
    commandItems: List<MenuItem>,
    onProfileSwitch: (UserProfile) -> Unit,
    onCommandClick: (String) -> Unit,
    language: String,
    onLanguageChange: (String) -> Unit,
    onBranchChange: (String) -> Unit,
    onNotificationsClick: () -> Unit,
    onSyncClick: () -> Unit,
    onProfileClick: () -> Unit,
    onAppearanceClick: () -> Unit,
) {
    val colors = optioColors()
    val scope = rememberCoroutineScope()
    // Search text held only in this composable; it is reset to empty after a result is picked.
    var query by remember { mutableStateOf("") }
    val authToken by OptioCoreSessionStore.token.collectAsState()
    val offlineSyncState = currentOfflineSyncState()
    val cacheState by OperationsBootstrapCache.state.collectAsState()
    // Keyed by authToken, so a new token starts again from an empty list until the effect below
    // fills it.
    var backendBranches by remember(authToken) { mutableStateOf<List<OperationBranchDto>>(emptyList()) }
    // language is a key even though it is not passed in, so results are rebuilt when the language
    // changes.
    val commandResults = remember(query, cacheState, commandItems, language) {
        buildDesktopGlobalSearchResults(query, cacheState, commandItems)
    }
    val administrationLevel = remember(profile) { canManageOrganizations(profile) }
    // Picks the profile's branchName if it passes isRealBranchName, otherwise branch, otherwise
    // ADMINISTRATION_LEVEL for organization managers and an empty string for everyone else.
    val profileBranch = remember(profile.branchName, profile.branch, administrationLevel, profile.role, profile.subRole) {
        profile.branchName
            ?.takeIf { it.isRealBranchName() }
            ?: profile.branch?.takeIf { it.isRealBranchName() }
            ?: if (administrationLevel) ADMINISTRATION_LEVEL else ""
    }
    // Example: organizationId "42" and a null phone give "42||desktop", so the stored selection is
    // kept apart for each organization and phone.
    val profileBranchScope = remember(profile.organizationId, profile.phone) {
        listOf(profile.organizationId.orEmpty(), profile.phone.orEmpty(), "desktop")
            .joinToString("|")
    }
    val currentBranch by SelectedManagementLevelStore
        .state(profileBranchScope, profileBranch)
        .collectAsState()

    // Reruns only when the token or the manager flag changes. A failed load gives an empty list
    // and inactive branches are dropped, so non-managers always end with an empty list here.
    LaunchedEffect(authToken, administrationLevel) {
        backendBranches = if (!authToken.isNullOrBlank() && administrationLevel) {
            OperationsBootstrapCache.loadBranches(
                api = OptioOperationsApi(),
                forceRefresh = true,
            ).getOrElse { emptyList() }
                .filter { it.isActive }
        } else {
            emptyList()
        }
        // Trimmed, real, de-duplicated names, used only to check the stored selection.
        val realBranches = backendBranches
            .map { it.name.trim() }
            .filter { it.isRealBranchName() }
            .distinct()
        // A stored ADMINISTRATION_LEVEL for a non-manager is replaced by the first real branch, or
        // by an empty string when there is none. A stored name that is missing from the loaded
        // branches is replaced by the first one, but is left as it is when no branches were
        // loaded.
        when {
            currentBranch == ADMINISTRATION_LEVEL && !administrationLevel -> {
                SelectedManagementLevelStore.set(profileBranchScope, realBranches.firstOrNull().orEmpty())
            }
            currentBranch != ADMINISTRATION_LEVEL && currentBranch !in realBranches -> {
                realBranches.firstOrNull()?.let { firstBranch ->
                    SelectedManagementLevelStore.set(profileBranchScope, firstBranch)
                }
            }
        }
    }

    // Same chain as profileBranch without the manager fallback, so it is null when neither profile
    // field is a real branch name.
    val fallbackBranchName = remember(profile.branchName, profile.branch) {
        profile.branchName
            ?.takeIf { it.isRealBranchName() }
            ?: profile.branch?.takeIf { it.isRealBranchName() }
    }

    // Backend names win; the single profile branch is used only when the backend gives none.
    // Example: a manager with backend names "A", " A " and "B" gets [ADMINISTRATION_LEVEL, "A",
    // "B"], and a non-manager with no backend branches and branchName "Main" gets ["Main"].
    val branchOptions = remember(backendBranches, fallbackBranchName, administrationLevel) {
        val backendBranchNames = backendBranches
            .map { it.name.trim() }
            .filter { it.isRealBranchName() }
            .distinct()
        val realBranches = backendBranchNames.ifEmpty {
            if (!fallbackBranchName.isNullOrBlank()) listOf(fallbackBranchName) else emptyList()
        }
        (if (administrationLevel) listOf(ADMINISTRATION_LEVEL) + realBranches else realBranches).distinct()
    }

    // The displayed label falls back to the first option when the stored value is not offered;
    // this fallback is never written back to the store.
    val selectedBranchLabel = currentBranch.takeIf { it in branchOptions }
        ?: branchOptions.firstOrNull()
        ?: if (administrationLevel) ADMINISTRATION_LEVEL else ""

    BoxWithConstraints {
        // Below 1120dp the layout is compact. The account switcher needs at least 1400dp and more
        // than one profile, and the branch selector needs 900dp and at least one option.
        val compact = maxWidth < 1120.dp
        val accountSwitcherBreakpoint = 1400.dp
        val showAccountSwitcher = !compact && maxWidth >= accountSwitcherBreakpoint && profiles.size > 1
        val showBranches = maxWidth >= 900.dp && branchOptions.isNotEmpty()

        // selectBranch is run in the remembered coroutine scope so it can suspend outside
        // composition. It receives the currently displayed label and the loaded branches.
        fun chooseBranch(branch: String) {
            scope.launch {
                selectBranch(
                    next = branch,
                    current = selectedBranchLabel,
                    scope = profileBranchScope,
                    onChange = onBranchChange,
                    backendBranches = backendBranches,
                )
            }
        }

        // Panel background with 1dp border lines drawn at the bottom edge and the top edge.
        Column(
            modifier = Modifier
                .background(colors.panel)
                .drawBehind {
                    drawLine(
                        color = colors.border,
                        start = Offset(0f, size.height),
                        end = Offset(size.width, size.height),
                        strokeWidth = 1.dp.toPx(),
                    )
                }
                .drawBehind {
                    drawLine(
                        color = colors.border,
                        start = Offset(0f, 0f),
                        end = Offset(size.width, 0f),
                        strokeWidth = 1.dp.toPx(),
                    )
                },
        ) {
            // Vertical padding, tighter in compact mode; it is matched by the spacer at the end of
            // the column.
            Spacer(Modifier.fillMaxWidth().height(if (compact) 6.dp else 8.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = if (compact) 10.dp else 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(
                    onClick = onAppearanceClick,
                    modifier = Modifier.size(if (compact) 32.dp else 36.dp),
                ) {
                    AppearanceIcon()
                }
                // In wide mode search sits inline and takes the remaining width. In compact mode a
                // weighted spacer keeps the controls pushed to the right and search moves below.
                if (!compact) {
                    DesktopGlobalSearchBox(
                        query = query,
                        onQueryChange = { query = it },
                        results = commandResults,
                        cacheState = cacheState,
                        onResultClick = { item ->
                            query = ""
                            item.targetMenuId?.let(onCommandClick)
                        },
                        modifier = Modifier
                            .weight(1f)
                            .height(40.dp)
                            .padding(start = 36.dp, end = 16.dp),
                    )
                } else {
                    Spacer(Modifier.weight(1f))
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Sync status is hidden in compact mode.
                    if (!compact) {
                        SyncTopBarButton(
                            pendingCount = offlineSyncState.pendingCount,
                            failedCount = offlineSyncState.failedCount,
                            isOnline = offlineSyncState.isOnline,
                            cacheState = cacheState,
                            onClick = onSyncClick,
                        )
                    }
                    if (showAccountSwitcher) {
                        Spacer(Modifier.width(8.dp))
                        AccountSwitcher(
                            current = profile,
                            profiles = profiles,
                            onSelect = onProfileSwitch,
                        )
                    }
                    if (showBranches) {
                        Spacer(Modifier.width(if (compact) 6.dp else 10.dp))
                        // Options are shown through desktopLevelName. The compact label reads as
                        // Level while ADMINISTRATION_LEVEL is selected, and as Branches otherwise.
                        BranchDropdown(
                            options = branchOptions,
                            selected = selectedBranchLabel,
                            onSelect = ::chooseBranch,
                            labelFor = ::desktopLevelName,
                            compactLabel = if (selectedBranchLabel == ADMINISTRATION_LEVEL) desktopTopBarText(DesktopTopBarText.Level) else desktopTopBarText(DesktopTopBarText.Branches),
                        )
                    }
                    Spacer(Modifier.width(if (compact) 4.dp else 10.dp))
                    LanguageDropdown(
                        current = language,
                        compact = compact,
                        onSelect = onLanguageChange,
                    )
                    Spacer(Modifier.width(if (compact) 4.dp else 12.dp))
                    UserNotificationBell(
                        onClick = onNotificationsClick,
                    )
                    ProfileAvatar(profile = profile, onClick = onProfileClick)
                }
            }
            // Second row that holds the full-width search box in compact mode.
            if (compact) {
                Spacer(Modifier.fillMaxWidth().height(6.dp))
                DesktopGlobalSearchBox(
                    query = query,
                    onQueryChange = { query = it },
                    results = commandResults,
                    cacheState = cacheState,
                    onResultClick = { item ->
                        query = ""
                        item.targetMenuId?.let(onCommandClick)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(38.dp)
                        .padding(horizontal = 10.dp),
                )
            }
            Spacer(Modifier.fillMaxWidth().height(if (compact) 6.dp else 8.dp))
        }
    }
}
