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
    OrganizationText.Title -> localizedUiText("Администрирование организации", "Ұйымды басқару", "Organization administration", "Organizasyon yönetimi")
    OrganizationText.Subtitle -> localizedUiText("Филиалы, сотрудники, модули и баланс", "Филиалдар, қызметкерлер, модульдер және баланс", "Branches, employees, modules and balance", "Şubeler, çalışanlar, modüller ve bakiye")
    OrganizationText.CreateBranch -> localizedUiText("Создать филиал", "Филиал құру", "Create branch", "Şube oluştur")
    OrganizationText.Loading -> localizedUiText("Загружаю данные организации…", "Ұйым деректері жүктелуде…", "Loading organization data…", "Organizasyon verileri yükleniyor…")
    OrganizationText.BalanceAll -> localizedUiText("Баланс организации", "Ұйым балансы", "Organization balance", "Organizasyon bakiyesi")
    OrganizationText.BalanceBranch -> localizedUiText("Баланс филиала", "Филиал балансы", "Branch balance", "Şube bakiyesi")
    OrganizationText.RateHistory -> localizedUiText("История тарифа", "Тариф тарихы", "Rate history", "Tarife geçmişi")
    OrganizationText.History -> localizedUiText("История", "Тарих", "History", "Geçmiş")
    OrganizationText.Employees -> localizedUiText("Сотрудники", "Қызметкерлер", "Employees", "Çalışanlar")
    OrganizationText.Warehouses -> localizedUiText("Склады", "Қоймалар", "Warehouses", "Depolar")
    OrganizationText.Products -> localizedUiText("Товары", "Тауарлар", "Products", "Ürünler")
    OrganizationText.Stock -> localizedUiText("Остатки", "Қалдықтар", "Stock", "Stok")
    OrganizationText.Documents -> localizedUiText("Документы", "Құжаттар", "Documents", "Belgeler")
    OrganizationText.Selected -> localizedUiText("Выбрано", "Таңдалды", "Selected", "Seçili")
    OrganizationText.View -> localizedUiText("Открыть", "Ашу", "Open", "Aç")
    OrganizationText.Edit -> localizedUiText("Изменить", "Өзгерту", "Edit", "Düzenle")
    OrganizationText.SelectAll -> localizedUiText("Выбрать все", "Барлығын таңдау", "Select all", "Tümünü seç")
    OrganizationText.ClearSelection -> localizedUiText("Снять выбор", "Таңдауды алу", "Clear selection", "Seçimi temizle")
    OrganizationText.LevelId -> localizedUiText("ID", "ID", "ID", "ID")
    OrganizationText.Code -> localizedUiText("Код", "Код", "Code", "Kod")
    OrganizationText.Name -> localizedUiText("Название", "Атауы", "Name", "Ad")
    OrganizationText.Phone -> localizedUiText("Телефон", "Телефон", "Phone", "Telefon")
    OrganizationText.Email -> localizedUiText("Email", "Email", "Email", "E-posta")
    OrganizationText.Status -> localizedUiText("Статус", "Мәртебе", "Status", "Durum")
    OrganizationText.Balance -> localizedUiText("Баланс", "Баланс", "Balance", "Bakiye")
    OrganizationText.Columns -> localizedUiText("Колонки", "Бағандар", "Columns", "Sütunlar")
    OrganizationText.ManageEmployeeAccess -> localizedUiText("Доступы сотрудников филиала", "Филиал қызметкерлерінің қолжетімділігі", "Branch employee access", "Şube çalışan erişimi")
    OrganizationText.Active -> localizedUiText("Активный", "Белсенді", "Active", "Etkin")
    OrganizationText.Blocked -> localizedUiText("Неактивный", "Белсенді емес", "Inactive", "Pasif")
    OrganizationText.EmptyTitle -> localizedUiText("Филиалов пока нет", "Филиалдар әлі жоқ", "No branches yet", "Henüz şube yok")
    OrganizationText.EmptySubtitle -> localizedUiText("Создайте первый филиал организации.", "Ұйымның алғашқы филиалын құрыңыз.", "Create the organization's first branch.", "Organizasyonun ilk şubesini oluşturun.")
    OrganizationText.Organization -> localizedUiText("Организация", "Ұйым", "Organization", "Organizasyon")
    OrganizationText.Branch -> localizedUiText("Филиал", "Филиал", "Branch", "Şube")
    OrganizationText.Close -> localizedUiText("Закрыть", "Жабу", "Close", "Kapat")
    OrganizationText.Info -> localizedUiText("Основное", "Негізгі", "Main", "Genel")
    OrganizationText.Users -> localizedUiText("Сотрудники", "Қызметкерлер", "Users", "Kullanıcılar")
    OrganizationText.Access -> localizedUiText("Доступы", "Қолжетімділік", "Access", "Erişim")
    OrganizationText.Attached -> localizedUiText("Прикреплены", "Бекітілген", "Attached", "Bağlı")
    OrganizationText.Available -> localizedUiText("Можно прикрепить", "Бекітуге болады", "Available", "Eklenebilir")
    OrganizationText.Attach -> localizedUiText("Прикрепить", "Бекіту", "Attach", "Bağla")
    OrganizationText.Detach -> localizedUiText("Открепить", "Босату", "Detach", "Ayır")
    OrganizationText.NoAttachedEmployees -> localizedUiText("К филиалу никто не прикреплён.", "Филиалға ешкім бекітілмеген.", "No one is attached to the branch.", "Şubeye bağlı kimse yok.")
    OrganizationText.NoAvailableEmployees -> localizedUiText("Все сотрудники уже прикреплены.", "Барлық қызметкерлер бекітілген.", "All employees are attached already.", "Tüm çalışanlar zaten bağlı.")
    OrganizationText.UpdateAccessFailed -> localizedUiText("Не удалось обновить доступ", "Қолжетімділікті жаңарту мүмкін болмады", "Could not update access", "Erişim güncellenemedi")
    else -> key.name
}
