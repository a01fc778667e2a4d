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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material3.Icon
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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import kz.torvelia.core.formatPlatformDateTime
import kz.torvelia.core.notificationPainter
import kz.torvelia.core.operations.OperationsBootstrapCacheState
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.ui.window.PopupProperties
import androidx.compose.material3.HorizontalDivider
import java.util.Locale
import kz.torvelia.core.i18n.localizedUiText
import androidx.compose.material3.MaterialTheme
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kz.torvelia.core.i18n.OptioLanguage
import kz.torvelia.core.operations.AppOperationCoordinator
import kz.torvelia.core.operations.BootstrapRefreshModule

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
    val backendBranchesState = remember(authToken) { mutableStateOf<List<OperationBranchDto>>(emptyList()) }
    var backendBranches by backendBranchesState
    // language is a key even though it is not passed in, so results are rebuilt when the language
    // changes.
    val commandResults = remember(query, cacheState, commandItems, language) {
        buildDesktopGlobalSearchResults(query, cacheState, commandItems)
    }
    val administrationLevel = remember(profile) { profile.canManageOrganizations() }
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
                applyBranchLabel(
                    branch = branch,
                    selectedBranchLabel = selectedBranchLabel,
                    managementLevelKey = profileBranchScope,
                    onBranchChange = onBranchChange,
                    backendBranches = backendBranchesState,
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
                        value = query,
                        onValueChange = { query = it },
                        results = commandResults,
                        bootstrapState = cacheState,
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
                            bootstrapState = cacheState,
                            onClick = onSyncClick,
                        )
                    }
                    if (showAccountSwitcher) {
                        Spacer(Modifier.width(8.dp))
                        AccountSwitcher(
                            currentProfile = profile,
                            profiles = profiles,
                            onProfileSwitch = onProfileSwitch,
                        )
                    }
                    if (showBranches) {
                        Spacer(Modifier.width(if (compact) 6.dp else 10.dp))
                        // Options are shown through desktopLevelName. The compact label reads as
                        // Level while ADMINISTRATION_LEVEL is selected, and as Branches otherwise.
                        BranchDropdown(
                            branches = branchOptions,
                            selectedBranch = selectedBranchLabel,
                            onBranchChange = ::chooseBranch,
                            displayName = ::desktopLevelName,
                            subtitle = if (selectedBranchLabel == ADMINISTRATION_LEVEL) desktopTopBarText(DesktopTopBarText.Level) else desktopTopBarText(DesktopTopBarText.Branches),
                        )
                    }
                    Spacer(Modifier.width(if (compact) 4.dp else 10.dp))
                    LanguageDropdown(
                        selectedCode = language,
                        compact = compact,
                        onLanguageChange = onLanguageChange,
                    )
                    Spacer(Modifier.width(if (compact) 4.dp else 12.dp))
                    UserNotificationBell(
                        onClick = onNotificationsClick,
                    )
                    ProfileAvatar(profile = profile, onProfileClick = onProfileClick)
                }
            }
            // Second row that holds the full-width search box in compact mode.
            if (compact) {
                Spacer(Modifier.fillMaxWidth().height(6.dp))
                DesktopGlobalSearchBox(
                    value = query,
                    onValueChange = { query = it },
                    results = commandResults,
                    bootstrapState = cacheState,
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

/*
 * Renders a compact sync-status button for a desktop top bar, merging local queue counts (pending
 * and failed), network state and the operations bootstrap cache state into a tinted title, a
 * one-line subtitle and an optional pill badge. Tone, badge text and subtitle each come from their
 * own priority chain, so they can describe different conditions at once. Clicks go straight to the
 * caller's callback.
 */
// Sync status button: a short title, a status subtitle and an optional badge with counts.
@Composable
private fun SyncTopBarButton(
    pendingCount: Int,
    failedCount: Int,
    isOnline: Boolean,
    bootstrapState: OperationsBootstrapCacheState,
    onClick: () -> Unit,
) {
    val colors = optioColors()
    // Counts both failed and pending items; below, it is used only to decide whether the badge is
    // shown.
    val total = pendingCount + failedCount
    val moduleErrorCount = bootstrapState.moduleErrors.size
    val refreshingCount = bootstrapState.refreshingModules.size
    // The first matching branch wins. For example, failed 0, module errors 2 and pending 3 gives
    // the danger tone with badge "2". Being offline only turns the title to danger when nothing is
    // failed, errored, pending or refreshing.
    val tone = when {
        failedCount > 0 -> colors.danger
        moduleErrorCount > 0 -> colors.danger
        pendingCount > 0 -> colors.accent
        refreshingCount > 0 || bootstrapState.isRefreshing -> colors.accent
        !isOnline -> colors.danger
        else -> colors.accent
    }
    // Follows nearly the same priority as tone, so the badge shows the count behind the chosen
    // colour.
    val badgeText = when {
        failedCount > 0 -> failedCount.toString()
        moduleErrorCount > 0 -> moduleErrorCount.toString()
        pendingCount > 0 -> pendingCount.toString()
        refreshingCount > 0 -> refreshingCount.toString()
        bootstrapState.isRefreshing -> "..."
        !isOnline -> "offline"
        else -> ""
    }
    // Ignores failed, pending and offline state and describes only the bootstrap cache, from
    // module errors down to no data.
    val subtitle = when {
        moduleErrorCount > 0 -> desktopTopBarText(DesktopTopBarText.ModuleErrors)
        refreshingCount > 0 || bootstrapState.isRefreshing -> desktopTopBarText(DesktopTopBarText.Refreshing)
        // The null check in this branch's condition is what guards the `!!`.
        bootstrapState.lastRefreshAt != null -> "${desktopTopBarText(DesktopTopBarText.Updated)} ${formatPlatformDateTime(bootstrapState.lastRefreshAt!!)}"
        bootstrapState.hasData -> desktopTopBarText(DesktopTopBarText.DataAvailable)
        else -> desktopTopBarText(DesktopTopBarText.NoData)
    }
    TextButton(onClick = onClick) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = desktopTopBarText(DesktopTopBarText.SyncShort),
                    color = tone,
                    fontWeight = FontWeight.SemiBold,
                )
                // The width cap and ellipsis stop a long timestamp from widening the top bar.
                Text(
                    text = subtitle,
                    color = colors.textMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.widthIn(max = 120.dp),
                )
            }
            // Lists the same conditions that give a non-empty badgeText, so the badge is never
            // drawn with the empty text.
            if (total > 0 || moduleErrorCount > 0 || refreshingCount > 0 || bootstrapState.isRefreshing || !isOnline) {
                Surface(
                    shape = RoundedCornerShape(999.dp),
                    color = tone.copy(alpha = 0.14f),
                    modifier = Modifier.height(22.dp),
                ) {
                    Box(contentAlignment = Alignment.Center, modifier = Modifier.padding(horizontal = 8.dp)) {
                        Text(
                            text = badgeText,
                            color = tone,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
        }
    }
}

/*
 * Builds a desktop search field whose dropdown sits in the same Box, so the menu is anchored to
 * the field. The caller owns the query text and the result list. This code only reports edits
 * through onValueChange and picks through onResultClick, and never filters results itself.
 */
// Search field with a dropdown that opens once the trimmed query has at least two characters.
@Composable
private fun DesktopGlobalSearchBox(
    value: String,
    onValueChange: (String) -> Unit,
    results: List<DesktopGlobalSearchResult>,
    bootstrapState: OperationsBootstrapCacheState,
    onResultClick: (DesktopGlobalSearchResult) -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = optioColors()
    // The trimmed copy only decides whether the menu opens, while the field still shows the raw
    // value. For example, " a " trims to "a" (length 1) and stays closed, but "ab " opens.
    val query = value.trim()
    Box(modifier = modifier) {
        GradientOutlinedTextField(
            value,
            onValueChange,
            desktopTopBarText(DesktopTopBarText.SearchPlaceholder)
        )
        // Expansion is recomputed on every recomposition rather than stored. After a dismiss, the
        // menu stays closed only once the caller applies the empty string.
        DropdownMenu(
            expanded = query.length >= 2,
            // Dismissing the menu clears the query
            onDismissRequest = { onValueChange("") },
            properties = PopupProperties(focusable = false),
            containerColor = colors.card
        ) {
            // The summary is computed inside the menu content, so it is only derived while the
            // menu is expanded.
            val summary = bootstrapState.toGlobalSearchSummary()
            // A disabled item with a no-op click acts as a header row that cannot be selected.
            DropdownMenuItem(
                text = {
                    Text(
                        text = summary,
                        style = kz.torvelia.core.theme.OptioTypography.bodySmall,
                        color = colors.mutedForeground,
                        modifier = Modifier.widthIn(min = 220.dp)
                    )
                },
                onClick = {},
                enabled = false
            )
            HorizontalDivider(color = colors.border)
            // An empty result list shows a fixed, disabled hint instead of an empty menu.
            if (results.isEmpty()) {
                DropdownMenuItem(
                    text = {
                        Text(
                            text = "Поиск по текущей цепочке",
                            style = kz.torvelia.core.theme.OptioTypography.bodySmall,
                            color = colors.mutedForeground
                        )
                    },
                    onClick = {},
                    enabled = false
                )
            } else {
                // Clicking a result only forwards it; the menu neither closes nor clears the query
                // on its own.
                results.forEach { result ->
                    DropdownMenuItem(
                        text = {
                            Column(modifier = Modifier.widthIn(min = 220.dp, max = 320.dp)) {
                                Text(
                                    text = result.title,
                                    style = kz.torvelia.core.theme.OptioTypography.labelMedium,
                                    color = colors.foreground
                                )
                                Text(
                                    text = result.subtitle,
                                    style = kz.torvelia.core.theme.OptioTypography.bodySmall,
                                    color = colors.mutedForeground
                                )
                            }
                        },
                        onClick = { onResultClick(result) }
                    )
                }
            }
        }
    }
}

/*
 * Turns a free-text query into a capped, ordered list of global search hits for the desktop top
 * bar. Enabled menu commands are matched first; then branches, warehouses, products,
 * counterparties and recent movement documents are matched from the cached bootstrap data. Each
 * group has its own limit and builds a subtitle from its non-blank fields. Every hit also carries
 * a target menu id taken from the command list, and localized labels from localizedUiText.
 */
// Builds the global search results from the enabled command items and the cached bootstrap data.
internal fun buildDesktopGlobalSearchResults(
    query: String,
    state: OperationsBootstrapCacheState,
    commandItems: List<MenuItem>,
): List<DesktopGlobalSearchResult> {
    // Trimming and lowercasing with Locale.ROOT gives a stable form. matchesGlobalQuery lowercases
    // each field the same way, so matching ignores case.
    val normalizedQuery = query.trim().lowercase(Locale.ROOT)
    // Queries shorter than two characters after trimming return nothing. For example, " a "
    // becomes "a", which is length 1, so the result is empty.
    if (normalizedQuery.length < 2) {
        return emptyList()
    }

    val result = mutableListOf<DesktopGlobalSearchResult>()

    // Commands go in first, at most 5. Disabled items are skipped, and a command matches on either
    // its title or its id.
    commandItems
        .filter { it.enabled }
        .filter { item -> listOf(item.title, item.id).matchesGlobalQuery(normalizedQuery) }
        .take(5)
        .forEach { item ->
            result += DesktopGlobalSearchResult(
                localizedUiText("Команда", "Команда", "Command", "Komut"),
                item.title,
                localizedUiText("Открыть раздел", "Бөлімді ашу", "Open section", "Bölümü aç"),
                item.id,
                localizedUiText("перейти", "өту", "go", "git"),
            )
        }

    // Without cached data only the command hits can be returned, still under the same cap of 12.
    val data = state.data ?: return result.take(12)

    // At most 4 branches are added. The employee count is always present, so the subtitle is never
    // empty even when city and address are blank.
    data.profile.branches
        .filter { branch -> listOf(branch.name, branch.city, branch.address).matchesGlobalQuery(normalizedQuery) }
        .take(4)
        .forEach { branch ->
            result += DesktopGlobalSearchResult(
                localizedUiText("Филиал", "Филиал", "Branch", "Şube"),
                branch.name,
                listOf(
                    branch.city,
                    branch.address,
                    localizedUiText("сотрудников: {count}", "қызметкерлер: {count}", "employees: {count}", "çalışanlar: {count}", "count" to branch.employeeCount.toString()),
                ).filter { it.isNotBlank() }.joinToString(" · "),
                commandItems.firstAvailableMenuId("mg", "db"),
                localizedUiText("администрирование", "әкімшілендіру", "administration", "yönetim"),
            )
        }

    // At most 4 warehouses are added. The "default" label is an empty string for non-default
    // warehouses, so the blank filter drops it.
    data.profile.warehouses
        .filter { warehouse -> listOf(warehouse.name, warehouse.branchName, warehouse.address).matchesGlobalQuery(normalizedQuery) }
        .take(4)
        .forEach { warehouse ->
            result += DesktopGlobalSearchResult(
                localizedUiText("Склад", "Қойма", "Warehouse", "Depo"),
                warehouse.name,
                listOf(
                    warehouse.branchName,
                    warehouse.address,
                    if (warehouse.isDefault) localizedUiText("основной", "негізгі", "default", "varsayılan") else "",
                ).filter { it.isNotBlank() }.joinToString(" · "),
                commandItems.firstAvailableMenuId("wh", "gm", "db"),
                localizedUiText("склады", "қоймалар", "warehouses", "depolar"),
            )
        }

    // A price that renders as "0 ₸" is filtered out along with blank fields, so products without a
    // price show no price at all.
    data.products
        .filter { product -> listOf(product.name, product.sku, product.barcode, product.taxCategory).matchesGlobalQuery(normalizedQuery) }
        .take(6)
        .forEach { product ->
            result += DesktopGlobalSearchResult(
                localizedUiText("Товар", "Тауар", "Product", "Ürün"),
                product.name,
                listOf(
                    product.sku,
                    product.barcode,
                    product.unit,
                    "${product.salePriceTenge} ₸",
                ).filter { it.isNotBlank() && it != "0 ₸" }.joinToString(" · "),
                commandItems.firstAvailableMenuId("wh", "gm", "or"),
                localizedUiText("товары/склад", "тауарлар/қойма", "products/warehouse", "ürünler/depo"),
            )
        }

    // At most 6 counterparties are added. They can be found by phone or assigned user name, not
    // only by name.
    data.counterparties
        .filter { counterparty -> listOf(counterparty.name, counterparty.phone, counterparty.address, counterparty.branchName, counterparty.assignedUserName).matchesGlobalQuery(normalizedQuery) }
        .take(6)
        .forEach { counterparty ->
            result += DesktopGlobalSearchResult(
                localizedUiText("Контрагент", "Контрагент", "Counterparty", "İş ortağı"),
                counterparty.name,
                listOf(
                    counterparty.branchName,
                    counterparty.phone,
                    counterparty.address,
                    counterparty.assignedUserName,
                ).filter { it.isNotBlank() }.joinToString(" · "),
                commandItems.firstAvailableMenuId("cp", "tp", "or"),
                localizedUiText("контрагенты", "контрагенттер", "counterparties", "iş ortakları"),
            )
        }

    // When a document has no number, its title falls back to the first 8 characters of its id.
    data.recentMovementDocuments
        .filter { document -> listOf(document.number, document.status, document.warehouseName, document.counterpartyName, document.documentDate).matchesGlobalQuery(normalizedQuery) }
        .take(5)
        .forEach { document ->
            result += DesktopGlobalSearchResult(
                localizedUiText("Документ", "Құжат", "Document", "Belge"),
                document.number.ifBlank { document.id.take(8) },
                listOf(
                    document.type,
                    document.status,
                    document.counterpartyName,
                    document.warehouseName,
                    document.documentDate,
                ).filter { it.isNotBlank() }.joinToString(" · "),
                commandItems.firstAvailableMenuId("gm", "or", "dl"),
                localizedUiText("документы", "құжаттар", "documents", "belgeler"),
            )
        }

    // Groups are appended in a fixed order, giving up to 5+4+4+6+6+5 = 30 candidates before this
    // cap keeps the first 12. For example, 5 commands, 4 branches and 4 warehouses make 13, so the
    // last warehouse is dropped and no products or later groups appear.
    return result.take(12)
}

/**
 * A hit needs the query as a substring of any one field. The query must already be lowercase, and
 * blank fields can never match a query of two or more characters.
 */
private fun List<String>.matchesGlobalQuery(query: String): Boolean {
    return any { value -> value.lowercase(Locale.ROOT).contains(query) }
}

/*
 * Renders a compact account switcher for the desktop top bar, plus small text helpers for account
 * display. AccountSwitcher keeps one local expanded flag. Tapping the header card opens a dropdown
 * of every passed profile, and choosing one closes the menu before handing that profile to the
 * caller's onProfileSwitch. The header and the menu rows read their labels from different profile
 * fields, so the current account's title and its row name can differ. The helpers below regroup
 * phone numbers and filter branch names.
 */
@Composable
private fun AccountSwitcher(
    currentProfile: UserProfile,
    profiles: List<UserProfile>,
    onProfileSwitch: (UserProfile) -> Unit
) {
    val colors = optioColors()
    // remember keeps the flag across recompositions; without it the menu would close on every
    // redraw. Only the header click sets it true, while dismissal and item selection reset it.
    var expanded by remember { mutableStateOf(false) }
    // Blank company tags are skipped. A profile with companyTag "" and username "anna" shows
    // "anna", and with both null the localized fallback string is used.
    val currentTitle = currentProfile.companyTag?.takeIf { it.isNotBlank() }
        ?: currentProfile.username
        ?: OptioStrings.t(OptioStringKey.MobileAccountFallback)
    // The first non-blank of accessRole, subRole and the role's name is localized. Only when all
    // three are missing does the module's management context label appear.
    val currentRole = currentProfile.accessRole?.takeIf { it.isNotBlank() }?.let(::localizedProfileRole)
        ?: currentProfile.subRole?.takeIf { it.isNotBlank() }?.let(::localizedProfileRole)
        ?: currentProfile.role?.name?.let(::localizedProfileRole)
        ?: localizedManagementContext(currentProfile.module)
    // The Box anchors the dropdown to the header card, so the menu opens beneath it.
    Box {
        Surface(
            modifier = Modifier.widthIn(min = 168.dp, max = 230.dp),
            shape = RoundedCornerShape(14.dp),
            color = colors.cardStrong
        ) {
            TextButton(onClick = { expanded = true }) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The header avatar gets only the initial and no image URL, unlike the menu
                    // rows.
                    Avatar(text = accountInitialFor(currentTitle), size = 34, compact = true)
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(
                            text = currentTitle,
                            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold),
                            color = colors.textPrimary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        Text(
                            text = currentRole,
                            style = MaterialTheme.typography.labelSmall,
                            color = colors.textTertiary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    Text("⌄", color = colors.textSecondary, style = MaterialTheme.typography.labelMedium)
                }
            }
        }
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            containerColor = colors.card
        ) {
            // Rows follow the list order, and an empty list opens an empty menu. The current
            // profile appears as a row too if the caller includes it.
            profiles.forEach { profile ->
                DropdownMenuItem(
                    text = {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            Avatar(
                                text = accountInitialFor(profile.username.orEmpty()),
                                size = 28,
                                compact = true,
                                avatarUrl = profile.avatarUrl
                            )
                            Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
                                Text(
                                    text = profile.username.orEmpty(),
                                    color = colors.textPrimary,
                                    style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold),
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                                // A profile without a role shows an empty second line rather than
                                // a fallback.
                                Text(
                                    text = profile.role?.displayLabelLocalized().orEmpty(),
                                    color = colors.textTertiary,
                                    style = MaterialTheme.typography.labelSmall,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                        }
                    },
                    onClick = {
                        expanded = false
                        onProfileSwitch(profile)
                    }
                )
            }
        }
    }
}

/**
 * A round avatar with the account's initial. The image address is not loaded on desktop, as
 * PlatformProfileAvatarImage does not load it either.
 */
@Composable
private fun Avatar(text: String, size: Int, compact: Boolean, avatarUrl: String = "") {
    val colors = optioColors()
    Surface(modifier = Modifier.size(size.dp), shape = RoundedCornerShape(999.dp), color = colors.accentSoft) {
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = text,
                color = colors.accent,
                style = if (compact) MaterialTheme.typography.labelMedium else MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/** The first letter of the name in upper case, or "?" for a blank name. */
private fun avatarInitialFor(name: String): String = name.trim().firstOrNull()?.uppercase() ?: "?"

/** The appearance button's icon. */
@Composable
private fun AppearanceIcon() {
    Icon(imageVector = Icons.Outlined.Palette, contentDescription = null, tint = optioColors().textSecondary)
}

/** Opens the notification center. */
@Composable
private fun UserNotificationBell(onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(painter = notificationPainter, contentDescription = null, tint = optioColors().textSecondary)
    }
}

/**
 * Both the header and the menu rows take their initials through this wrapper.
 */
private fun accountInitialFor(name: String): String = avatarInitialFor(name)

/**
 * Keeps only digits and drops one leading 7, then regroups the number only if exactly ten digits
 * remain. For example, "+7 (701) 234-56-78" gives 77012345678, then 7012345678, then "+7 701 234
 * 56 78". Any other count, such as the eleven digits of "87012345678", returns the input
 * unchanged.
 */
internal fun formatAccountPhone(phone: String): String {
    val digits = phone.filter { it.isDigit() }.removePrefix("7")
    return if (digits.length == 10) {
        "+7 ${digits.take(3)} ${digits.substring(3, 6)} ${digits.substring(6, 8)} ${digits.substring(8)}"
    } else phone
}

// Значение похоже на сырой UUID, а не на читаемое имя.
private fun looksLikeUuid(s: String): Boolean = s.length >= 32 && s.count { it == '-' } >= 4

/**
 * A name counts only if it is non-blank, not UUID-shaped and not one of the two fixed labels,
 * compared ignoring case. UUID-shaped means at least 32 characters with four or more hyphens, as
 * in a standard 36-character UUID.
 */
private fun String.isRealBranchName(): Boolean =
    isNotBlank() && !looksLikeUuid(this) && !equals("Без филиала", ignoreCase = true) &&
        !equals("Администрирование", ignoreCase = true)

/*
 * Supplies the desktop top bar with localized labels, thin helpers that read or write Compose
 * state holders, and the logic that applies a chosen management level. A branch label is resolved
 * to a backend id by a case-insensitive name lookup in the loaded branch list, with the Russian
 * administration label as a fallback. applyBranchLabel does nothing while the coordinator or
 * bootstrap cache is busy. Otherwise it stores the level in SelectedManagementLevelStore, notifies
 * the caller and hands any resolved id to OperationsBootstrapCache for a workspace switch.
 */
/**
 * The level is compared to the Russian literal whatever the active language, so with English
 * active "Администрирование" is shown as "Administration". Any other level, such as a branch name,
 * is returned unchanged.
 */
internal fun desktopLevelName(level: String): String =
    if (level == "Администрирование") {
        desktopTopBarText(DesktopTopBarText.LevelAdmin)
    } else {
        level
    }

/**
 * Both when blocks are expressions, so the compiler requires every language and key to be covered,
 * and a new key needs a string in all four blocks. The result follows OptioStrings.currentLanguage
 * at the moment of the call.
 */
internal fun desktopTopBarText(key: DesktopTopBarText): String =
    when (OptioStrings.currentLanguage) {
        OptioLanguage.Ru -> when (key) {
            DesktopTopBarText.Branches -> "Филиалы"
            DesktopTopBarText.ClickRowHint -> "клик по строке открывает раздел"
            DesktopTopBarText.CommandsAndSearch -> "Команды и поиск"
            DesktopTopBarText.DataAvailable -> "данные доступны"
            DesktopTopBarText.Level -> "Уровень"
            DesktopTopBarText.LevelAdmin -> "Администрирование"
            DesktopTopBarText.ModuleErrors -> "ошибки модулей"
            DesktopTopBarText.NoData -> "нет данных"
            DesktopTopBarText.NoRefresh -> "нет refresh"
            DesktopTopBarText.NothingFound -> "Ничего не найдено"
            DesktopTopBarText.Objects -> "объектов"
            DesktopTopBarText.Refreshing -> "обновляется"
            DesktopTopBarText.SearchEmptyHint -> "Обновите данные или уточните запрос"
            DesktopTopBarText.SearchPlaceholder -> "поиск..."
            DesktopTopBarText.SyncShort -> "Данные"
            DesktopTopBarText.Updated -> "обновлено"
        }
        OptioLanguage.En -> when (key) {
            DesktopTopBarText.Branches -> "Branches"
            DesktopTopBarText.ClickRowHint -> "click a row to open the section"
            DesktopTopBarText.CommandsAndSearch -> "Commands and search"
            DesktopTopBarText.DataAvailable -> "data available"
            DesktopTopBarText.Level -> "Level"
            DesktopTopBarText.LevelAdmin -> "Administration"
            DesktopTopBarText.ModuleErrors -> "module errors"
            DesktopTopBarText.NoData -> "no data"
            DesktopTopBarText.NoRefresh -> "no refresh"
            DesktopTopBarText.NothingFound -> "Nothing found"
            DesktopTopBarText.Objects -> "objects"
            DesktopTopBarText.Refreshing -> "refreshing"
            DesktopTopBarText.SearchEmptyHint -> "Refresh the data or refine the query"
            DesktopTopBarText.SearchPlaceholder -> "search..."
            DesktopTopBarText.SyncShort -> "Data"
            DesktopTopBarText.Updated -> "updated"
        }
        OptioLanguage.Tr -> when (key) {
            DesktopTopBarText.Branches -> "Şubeler"
            DesktopTopBarText.ClickRowHint -> "bölümü açmak için satıra tıklayın"
            DesktopTopBarText.CommandsAndSearch -> "Komutlar ve arama"
            DesktopTopBarText.DataAvailable -> "veriler hazır"
            DesktopTopBarText.Level -> "Seviye"
            DesktopTopBarText.LevelAdmin -> "Yönetim"
            DesktopTopBarText.ModuleErrors -> "modül hataları"
            DesktopTopBarText.NoData -> "veri yok"
            DesktopTopBarText.NoRefresh -> "yenileme yok"
            DesktopTopBarText.NothingFound -> "Sonuç bulunamadı"
            DesktopTopBarText.Objects -> "nesne"
            DesktopTopBarText.Refreshing -> "yenileniyor"
            DesktopTopBarText.SearchEmptyHint -> "Verileri yenileyin veya aramayı daraltın"
            DesktopTopBarText.SearchPlaceholder -> "arama..."
            DesktopTopBarText.SyncShort -> "Veriler"
            DesktopTopBarText.Updated -> "güncellendi"
        }
        OptioLanguage.Kk -> when (key) {
            DesktopTopBarText.Branches -> "Филиалдар"
            DesktopTopBarText.ClickRowHint -> "бөлімді ашу үшін жолды басыңыз"
            DesktopTopBarText.CommandsAndSearch -> "Командалар және іздеу"
            DesktopTopBarText.DataAvailable -> "деректер дайын"
            DesktopTopBarText.Level -> "Деңгей"
            DesktopTopBarText.LevelAdmin -> "Әкімшілендіру"
            DesktopTopBarText.ModuleErrors -> "модуль қателері"
            DesktopTopBarText.NoData -> "деректер жоқ"
            DesktopTopBarText.NoRefresh -> "жаңарту жоқ"
            DesktopTopBarText.NothingFound -> "Ештеңе табылмады"
            DesktopTopBarText.Objects -> "нысан"
            DesktopTopBarText.Refreshing -> "жаңартылуда"
            DesktopTopBarText.SearchEmptyHint -> "Деректерді жаңартыңыз немесе сұрауды нақтылаңыз"
            DesktopTopBarText.SearchPlaceholder -> "іздеу..."
            DesktopTopBarText.SyncShort -> "Деректер"
            DesktopTopBarText.Updated -> "жаңартылды"
        }
    }

/**
 * These helpers only read or write value. A read during composition subscribes the caller to that
 * state, and a write schedules recomposition of its readers.
 */
private fun searchQuery(search: MutableState<String>): String = search.value

private fun setSearchQuery(search: MutableState<String>, s: String) {
    search.value = s
}

private fun tokenValue(token: State<String>): String = token.value

private fun bootstrapStateValue(state: State<OperationsBootstrapCacheState>): OperationsBootstrapCacheState = state.value

private fun branchesValue(branches: MutableState<List<OperationBranchDto>>): List<OperationBranchDto> = branches.value

private fun setBranchesValue(branches: MutableState<List<OperationBranchDto>>, value: List<OperationBranchDto>) {
    branches.value = value
}

private fun currentBranchValue(currentBranch: State<String>): String = currentBranch.value

private fun branchIdForLabel(backendBranches: MutableState<List<OperationBranchDto>>, branch: String): String? {
    // Names match ignoring case and the first match wins: with a branch whose id is "b1" and whose
    // name is "Almaty", the label "almaty" gives "b1". The admin label gives "administration" only
    // when no branch has that name, and any other unmatched label gives null.
    branchesValue(backendBranches).firstOrNull { it.name.equals(branch, true) }?.id?.let { return it }
    return if (branch == "Администрирование") "administration" else null
}

// Stores the chosen level, notifies the caller and, for a known backend branch,
// switches the workspace and reapplies the choice once the switch succeeds.
private suspend fun applyBranchLabel(
    selectedBranchLabel: String,
    managementLevelKey: String,
    onBranchChange: (String) -> Unit,
    backendBranches: MutableState<List<OperationBranchDto>>,
    branch: String
) {
    // Returns with no change while a blocking operation runs or a branch switch is already in
    // progress, so a second switch cannot start on top of the first.
    if (AppOperationCoordinator.state.value.isBlocking || OperationsBootstrapCache.state.value.isBranchSwitching) {
        return
    }
    val branchId = branchIdForLabel(backendBranches, branch)
    // Stops only when the label has no id, is not the admin label and the branch list is still
    // empty. Once the list is loaded, an unmatched label goes on and is applied locally below.
    if (branchId.isNullOrBlank() && branch != "Администрирование" && branchesValue(backendBranches).isEmpty()) {
        return
    }
    // Records the workspace of selectedBranchLabel, the label passed in as current rather than the
    // newly chosen branch, and only when that label resolves to an id.
    branchIdForLabel(backendBranches, selectedBranchLabel)?.let {
        OperationsBootstrapCache.rememberActiveBranchWorkspace(it)
    }
    // Labels without an id are stored and reported with no backend switch.
    if (branchId.isNullOrBlank()) {
        SelectedManagementLevelStore.set(managementLevelKey, branch)
        onBranchChange(branch)
        return
    }
    // Storing and notifying before the suspending switch makes the choice visible at once. If the
    // switch fails, this first update is what remains.
    SelectedManagementLevelStore.set(managementLevelKey, branch)
    onBranchChange(branch)
    // A new OptioOperationsApi is built for each switch, and the onSuccess block runs only when
    // the returned Result is a success.
    OperationsBootstrapCache.switchBranchAndRefresh(branchId, targetName = branch, api = OptioOperationsApi()).onSuccess {
        applySwitchedBranchBalance(branchId)
        SelectedManagementLevelStore.set(managementLevelKey, branch)
        onBranchChange(branch)
    }
}

/**
 * Returns the module title as given, without passing it through desktopTopBarText.
 */
private fun bootstrapTitle(module: BootstrapRefreshModule): String = module.title

/**
 * Like the accessors above, these only read and write the value of the expanded state.
 */
private fun expandedValue(expanded: MutableState<Boolean>): Boolean = expanded.value

private fun setExpandedValue(expanded: MutableState<Boolean>, value: Boolean) {
    expanded.value = value
}
