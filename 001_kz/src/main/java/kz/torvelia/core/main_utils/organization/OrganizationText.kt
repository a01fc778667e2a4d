/*
 * Keys for the organization module's text; each entry is passed to organizationText, as
 * WorkspaceSyncUiScope.title does, to get its string. Entries hold no text themselves, so renaming
 * or dropping one breaks every place that names it.
 */
package kz.torvelia.core.main_utils.organization

import kz.torvelia.core.i18n.localizedUiText

internal enum class OrganizationText {
    Title, MobileTitle, Subtitle, CreateBranch, Search, Loading,
    BalanceAll, BalanceBranch, BranchesHistory, RateHistory, AllBranches,
    History, Synchronization, Levels, Employees, Warehouses, Products,
    Stock, Documents, Selected, Shown, View, Edit, SelectAll, ClearSelection,
    LevelId, Code, Name, Phone, Status, AccessRows, SelectedLevel,
    OperationalPoints, Assortment, StockMovement, Columns, Balance, Email,
    Back, AccessRoles, ManageEmployeeAccess, Active, Blocked, Scope, Role,
    AvailableBranches, User, AllBranchesSharedAccess, BranchesNotAssigned,
    NoAssignedAccessTitle, NoAssignedAccessBody, EmptyTitle, EmptySubtitle,
    FilterOrganizationsTitle, FilterLevelAndStatus, AllLevels,
    Organization, Branch, BranchCard, OrganizationCard, Close,
    /**
     * ProductsSection is a separate key from Products above, so each can map to its own text.
     */
    Info, Overview, Users, Access, ProductsSection, ChangeHistory,
    Errors, Integrations, Attached, Available, Attach, Detach, SaveShort,
    SelectEmployees, AllOrganizationUsers, NoAvailableEmployees, NoAttachedEmployees,
    /**
     * Sync-prefixed keys hold the synchronization wording; WorkspaceSyncUiScope picks
     * SyncWorkspace or SyncBranch from its administrationMode flag.
     */
    SearchUsers, Clear, UpdateAccessFailed, SyncWorkspace, SyncBranch,
    SyncLoading, SyncErrorOpen, SyncReady, SyncPrepareWorkspace, SyncPrepareBranch,
    SyncAllBranchData, SyncBranchData, SyncInProgress, SyncRetry, SyncNow,
    SyncUpdatingWorkspace, SyncFailed, SyncDataReady, SyncReadyToStart,
    SyncRecords, SyncWaitForCompletion, SyncAdministrationHint, SyncBranchHint,
    SyncAgain, SyncPending, SyncSyncing, SyncCompleted, SyncResourceFailed,
    SyncOfflineHint
}

/** Entries the organization screens do not show fall back to their name. */
internal fun organizationText(key: OrganizationText): String = when (key) {
    OrganizationText.AllBranches -> localizedUiText("Все филиалы", "Барлық филиалдар", "All branches", "Tüm şubeler")
    OrganizationText.SyncWorkspace -> localizedUiText("Синхронизация организации", "Ұйымды синхрондау", "Organization sync", "Kuruluş senkronizasyonu")
    OrganizationText.SyncBranch -> localizedUiText("Синхронизация филиала", "Филиалды синхрондау", "Branch sync", "Şube senkronizasyonu")
    else -> key.name
}
