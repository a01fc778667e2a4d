/*
 * The platform console that PlatformConsoleScreen opens once the admin token is verified: a sidebar
 * of the sections as ConsoleNavigationGroup groups them, a header with the platform search, and
 * the selected section. It loads the organizations and users every section shares through
 * OptioAuthApi with the admin token, and owns the state of the company dialogs (top-up, status,
 * rates), the user dialogs (support, password reset, phone unlink) and the release policy dialog.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.auth.api.AdminReleasePlatformDto
import kz.torvelia.auth.api.AdminUserSupportStateDto
import kz.torvelia.auth.api.BranchBillingAccountDto
import kz.torvelia.auth.api.BusinessModule
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.auth.api.OrganizationDto
import kz.torvelia.auth.api.OrganizationStatus
import kz.torvelia.auth.api.SessionDto
import kz.torvelia.auth.api.UserDto
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.AdaptiveFormContainer
import kz.torvelia.core.main_utils.table.PersonalTableColumn
import kz.torvelia.core.main_utils.table.PersonalTableViewButton
import kz.torvelia.core.main_utils.table.rememberPersonalTableView
import kz.torvelia.core.operations.OperationBusinessType
import kz.torvelia.core.theme.optioColors

/**
 * Column ids double as the keys the users table sorts and filters on; "name" is the id that
 * UsersSection's default ConsoleTableSort starts with, and this list is handed to
 * rememberPersonalTableView under the "admin.users" key.
 */
private val userColumns = listOf(
    PersonalTableColumn("name", "ФИО", required = true),
    PersonalTableColumn("phone", "Телефон"),
    PersonalTableColumn("company", "Компания"),
    PersonalTableColumn("role", "Роль"),
    PersonalTableColumn("module", "Модуль"),
    PersonalTableColumn("branch", "Филиал"),
    PersonalTableColumn("active", "Статус"),
)

/**
 * Same column scheme for the companies table, stored under "admin.organizations"; "created" is the
 * one column declared with defaultVisible = false, and "name" is again the starting sort column.
 */
private val organizationColumns = listOf(
    PersonalTableColumn("name", "Название", required = true),
    PersonalTableColumn("inn", "БИН/ИИН"),
    PersonalTableColumn("type", "Тип"),
    PersonalTableColumn("module", "Модуль"),
    PersonalTableColumn("status", "Статус"),
    PersonalTableColumn("balance", "Баланс"),
    PersonalTableColumn("branches", "Филиалы"),
    PersonalTableColumn("employees", "Сотрудники"),
    PersonalTableColumn("created", "Дата создания", defaultVisible = false),
)

/** Organizations of a companies section: a legal form, a module, or all of them. */
private fun AdminSection.shows(organization: OrganizationDto): Boolean = when (this) {
    // IP and TOO match on the legal form and the other three on the module, so one organization
    // can appear in several sections: a DISTRIBUTION company whose businessType is IP shows under
    // IP, DISTRIBUTORS and, through else, COMPANIES.
    AdminSection.IP -> organization.businessType == OperationBusinessType.IP
    AdminSection.TOO -> organization.businessType == OperationBusinessType.TOO
    AdminSection.DISTRIBUTORS -> organization.module == BusinessModule.DISTRIBUTION
    AdminSection.RETAIL -> organization.module == BusinessModule.RETAIL_OUTLET
    AdminSection.MANUFACTURERS -> organization.module == BusinessModule.MANUFACTURER
    else -> true
}

/**
 * Values are compared as text, case-insensitively, with a stable sort, and descending order is the
 * ascending list reversed. For "beta", "Alpha", "alpha" ascending gives "Alpha", "alpha", "beta"
 * (equal keys keep input order), and descending gives "beta", "alpha", "Alpha". Numeric text sorts
 * as text unless the value function pads it, so "10" comes before "9".
 */
private fun <T> List<T>.sortedBy(sort: ConsoleTableSort, value: (T) -> String): List<T> =
    sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER, value)).let { if (sort.ascending) it else it.reversed() }

/**
 * The caller supplies the admin token and backend address; onReadOnlySession is passed on to the
 * support dialog, and onSignOut and onBack back the two sidebar buttons.
 */
@Composable
fun OrganizationManagementScreen(
    modifier: Modifier,
    adminToken: String?,
    backendUrl: String,
    onBack: () -> Unit,
    onReadOnlySession: (SessionDto) -> Unit,
    onSignOut: () -> Unit,
) {
    val colors = optioColors()
    // A new client is built whenever the backend address or the token changes; a null token is
    // sent as an empty string.
    val api = remember(backendUrl, adminToken) { OptioAuthApi(backendUrl, adminToken.orEmpty()) }
    val scope = rememberCoroutineScope()
    var section by remember { mutableStateOf(AdminSection.OVERVIEW) }
    // The organizations list is kept as a MutableState object, not only as a delegate, because the
    // top-up and status actions receive this object and write the new list into it.
    val organizationsState = remember { mutableStateOf(emptyList<OrganizationDto>()) }
    var organizations by organizationsState
    var users by remember { mutableStateOf(emptyList<UserDto>()) }
    var loadError by remember { mutableStateOf<String?>(null) }
    var loaded by remember { mutableStateOf(false) }
    // Each increment restarts both load effects below; the Refresh button is the only writer.
    var reloadKey by remember { mutableIntStateOf(0) }
    // Success text under the header, also written by the rate, release, reset and unlink flows; it
    // stays until clicked.
    val consoleMessage = remember { mutableStateOf<String?>(null) }
    // Shared by the header, the top-up dialog and the status dialog, so an action error shows both
    // in the open dialog and behind it.
    val errorMessage = remember { mutableStateOf<String?>(null) }
    var search by remember { mutableStateOf("") }
    // An empty id means nothing is selected; search results and table clicks set these ids.
    var selectedOrganizationId by remember { mutableStateOf("") }
    var selectedUserId by remember { mutableStateOf("") }
    // Each target opens its dialog while non-null and closes it when set back to null; the top-up
    // and status targets are MutableState objects so their action helpers can clear them.
    val topUpTarget = remember { mutableStateOf<OrganizationDto?>(null) }
    val statusTarget = remember { mutableStateOf<OrganizationDto?>(null) }
    var rateTarget by remember { mutableStateOf<OrganizationDto?>(null) }
    var supportTarget by remember { mutableStateOf<AdminUserRow?>(null) }
    var resetTarget by remember { mutableStateOf<AdminUserRow?>(null) }
    var unlinkTarget by remember { mutableStateOf<AdminUserRow?>(null) }

    // Users are listed again after each organization change, so counts and statuses stay current.
    LaunchedEffect(reloadKey, organizations) {
        // Keyed on the organization list too, so a replaced list (after a load, top-up or status
        // change) reloads users. Mutable state uses structural equality, so a reload that returns
        // an equal list does not restart this effect. A failure only sets loadError and keeps the
        // previous users.
        api.listUsers().onSuccess { users = it }.onFailure { loadError = consoleOperationErrorMessage(it) }
    }
    LaunchedEffect(reloadKey) {
        // Clears any earlier error before each load, so a successful Refresh removes the error
        // panel.
        loadError = null
        // Inside onSuccess the name loaded is the fetched list, not the loaded flag; the list is
        // ordered by status in its natural order, then name, then id, so equal names keep a fixed
        // order.
        api.listOrganizations()
            .onSuccess { loaded -> organizations = loaded.sortedWith(compareBy<OrganizationDto> { it.status }.thenBy { it.name }.thenBy { it.id }) }
            .onFailure { loadError = consoleOperationErrorMessage(it) }
        // Set on success and failure alike, so loaded with a non-null loadError means the attempt
        // failed rather than is still running.
        loaded = true
    }

    val rows = remember(users, organizations) {
        // Joins each user to its organization by organizationId with a linear search per user; a
        // user whose organization is not in the list is dropped. With three users and one pointing
        // to an unknown organization, rows holds two entries.
        users.mapNotNull { user -> organizations.firstOrNull { it.id == user.organizationId }?.let { AdminUserRow(user, it) } }
    }
    // Organizations without users have no entry here; readers fall back to zero, as the companies
    // sort does.
    val userCounts = remember(rows) { rows.groupingBy { it.organization.id }.eachCount() }
    val activeOrganizations = organizations.count { it.status == OrganizationStatus.ACTIVE }
    // Counts distinct modules among active organizations only: three active companies on
    // DISTRIBUTION, DISTRIBUTION and RETAIL_OUTLET give 2.
    val activeModules = organizations.filter { it.status == OrganizationStatus.ACTIVE }.map { it.module }.distinct().size
    // False until the first organization load ends and after any failed load.
    val dataAvailable = loaded && loadError == null
    // Clearing the search is what hands the main area back to the section, because a non-blank
    // search replaces it.
    val onNavigate: (AdminSection) -> Unit = { section = it; search = "" }

    Row(modifier = modifier.fillMaxSize().background(colors.appBackground)) {
        // Fixed-width sidebar; the content column takes the rest of the row through its weight.
        LazyColumn(modifier = Modifier.width(220.dp).fillMaxHeight().background(colors.panel).padding(10.dp)) {
            // Each group adds a title item and then one item per section, in the order of the enum
            // and its sections list; GroupTitleItem and SidebarSectionItem return functions that
            // are called with the item scope.
            ConsoleNavigationGroup.entries.forEach { group ->
                item { GroupTitleItem(group)(this) }
                items(group.sections.size) { index -> SidebarSectionItem(group.sections, section, onNavigate)(this, index) }
            }
            item {
                Column(modifier = Modifier.padding(top = 16.dp)) {
                    // Returns to token entry through onSignOut, while the next button leaves the
                    // console through onBack.
                    TextButton(onClick = onSignOut) { Text(localizedUiText("Сменить токен", "Токенді ауыстыру", "Change token", "Token değiştir")) }
                    TextButton(onClick = onBack) { Text(localizedUiText("Выйти", "Шығу", "Exit", "Çık")) }
                }
            }
        }
        Column(modifier = Modifier.weight(1f).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Title and search field share the header row; the title takes the remaining
                // width.
                Text(getLocalizedTitle(section), modifier = Modifier.weight(1f).padding(top = 12.dp), color = colors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                // The clear button appears only while the field has text; it gets a setter for
                // search and its result is invoked to draw it.
                OutlinedTextField(
                    value = search,
                    onValueChange = { search = it },
                    modifier = Modifier.width(440.dp),
                    label = { Text(localizedUiText("Поиск компаний и пользователей", "Компаниялар мен пайдаланушыларды іздеу", "Search companies and users", "Şirket ve kullanıcı ara")) },
                    trailingIcon = { if (search.isNotEmpty()) AdminHeaderSearchClearButton { search = it }.invoke() },
                    singleLine = true,
                )
                // Reloads organizations and users; once the new organization list is stored, the
                // user effect may restart and load users a second time.
                OutlinedButton(onClick = { reloadKey++ }, modifier = Modifier.padding(top = 8.dp)) { Text(localizedUiText("Обновить", "Жаңарту", "Refresh", "Yenile")) }
            }
            // Both message lines stay until the admin clicks them, which clears the state.
            consoleMessage.value?.let { Text(it, color = colors.success, fontSize = 13.sp, modifier = Modifier.clickable { consoleMessage.value = null }) }
            errorMessage.value?.let { Text(it, color = colors.danger, fontSize = 13.sp, modifier = Modifier.clickable { errorMessage.value = null }) }
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // Any non-blank search replaces the current section with platform-wide results;
                // surrounding spaces are trimmed from the query.
                if (search.isNotBlank()) {
                    val query = search.trim()
                    // Organizations match on a case-insensitive name or a case-sensitive inn
                    // substring. Users match on a case-insensitive name or on digits: phone "+7
                    // (701) 123-45-67" becomes "77011234567" and query "701 123" becomes "701123",
                    // which matches. A query without digits is compared whole against the phone
                    // digits instead.
                    val results = PlatformSearchResults(
                        organizations.filter { it.name.contains(query, true) || it.inn.contains(query) },
                        rows.filter { it.user.fullName.contains(query, true) || it.user.phone.filter(Char::isDigit).contains(query.filter(Char::isDigit).ifEmpty { query }) },
                    )
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The empty-state line is added only when neither list found anything.
                        if (results.isEmpty) item { Text(localizedUiText("Ничего не найдено", "Ештеңе табылмады", "Nothing found", "Sonuç yok"), color = colors.textSecondary) }
                        // Ids are prefixed by kind because LazyColumn keys must be unique, and an
                        // organization and a user could share an id.
                        items(results.organizations, key = { "org-" + it.id }) { organization ->
                            Text(
                                "${organization.name} · ${organization.inn}",
                                modifier = Modifier.fillMaxWidth().clickable {
                                    // The selection is stored first and navigation then clears the
                                    // search, so the companies view opens with this organization's
                                    // card; COMPANIES is used because it shows every organization
                                    // regardless of type or module.
                                    selectedOrganizationId = organization.id
                                    onNavigate(AdminSection.COMPANIES)
                                }.padding(8.dp),
                                color = colors.textPrimary,
                            )
                        }
                        items(results.users, key = { "user-" + it.id }) { row ->
                            Text(
                                "${row.user.fullName} · ${row.user.phone} · ${row.organization.name}",
                                modifier = Modifier.fillMaxWidth().clickable {
                                    // Same pattern for users: UsersSection compares this id with
                                    // each row's id to pick the card it shows.
                                    selectedUserId = row.id
                                    onNavigate(AdminSection.USERS)
                                }.padding(8.dp),
                                color = colors.textPrimary,
                            )
                        }
                    }
                } else when (section) {
                    AdminSection.OVERVIEW -> LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        // The hero panel receives the raw lists and counts plus dataAvailable.
                        item { AdminHeroPanel(dataAvailable, organizations, activeOrganizations, rows, activeModules) }
                        // The error item is added only after a failed load of organizations or
                        // users.
                        loadError?.let { error -> item { AdminOverviewPanelErrorItem(error).invoke(this) } }
                        item { AdminOverviewPanelItem(onNavigate) }
                        item {
                            // Signal counts cover the whole platform: blocked companies, companies
                            // whose branch billing balance is zero or below, and companies with no
                            // branches.
                            with(
                                AdminOverviewSignalsItem(
                                    blockedOrganizations = organizations.count { it.status == OrganizationStatus.BLOCKED },
                                    onNavigate = onNavigate,
                                    zeroBalanceOrganizations = organizations.count { it.branchBillingBalanceTenge <= 0 },
                                    organizationsWithoutBranches = organizations.count { it.branchCount == 0 },
                                ),
                            ) { invoke() }
                        }
                        item {
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                                // The FlowRow receives the same figures as the hero panel; the
                                // returned function is called in its scope.
                                AdminOverviewPanelFlowRowContent(dataAvailable, organizations, activeOrganizations, rows, activeModules).invoke(this)
                            }
                        }
                        item { with(AdminOverviewActionsItem(onNavigate)) { invoke() } }
                    }
                    // Selecting a row stores its id; the other three callbacks only set a target,
                    // which opens the matching dialog further down.
                    AdminSection.USERS -> UsersSection(rows, selectedUserId, { selectedUserId = it.id }, { supportTarget = it }, { resetTarget = it }, { unlinkTarget = it })
                    // All company sections share one view and differ only in the pre-filtered
                    // list; userCounts stays platform-wide and is looked up by id.
                    AdminSection.COMPANIES, AdminSection.IP, AdminSection.TOO, AdminSection.DISTRIBUTORS, AdminSection.RETAIL, AdminSection.MANUFACTURERS ->
                        CompaniesSection(
                            organizations.filter { section.shows(it) },
                            userCounts,
                            selectedOrganizationId,
                            { selectedOrganizationId = it.id },
                            { topUpTarget.value = it },
                            { statusTarget.value = it },
                            { rateTarget = it },
                        )
                    // The remaining sections receive the client and load their own data when
                    // shown.
                    AdminSection.SETTINGS -> SettingsSection(api, organizations, rows, activeOrganizations)
                    AdminSection.BACKEND -> BackendStatusPanel(api)
                    AdminSection.JOBS -> AdminJobCenterPanel(api)
                    AdminSection.AUDIT -> AdminAuditLogPanel(api, organizations)
                    AdminSection.RELEASES -> ReleasesSection(api, consoleMessage)
                    AdminSection.ALERTS -> AdminAlertPanel(api)
                    AdminSection.IMPORT -> ImportCenterScreen(api, organizations.map { it.id to it.name })
                }
            }
        }
    }

    topUpTarget.value?.let { organization ->
        key(organization.id) {
            val branches = remember { mutableStateOf(emptyList<BranchBillingAccountDto>()) }
            val loadMessage = remember { mutableStateOf("") }
            val selectedBranchId = remember { mutableStateOf("") }
            val amount = remember { mutableStateOf("") }
            val invoiceNumber = remember { mutableStateOf("") }
            val comment = remember { mutableStateOf("") }
            // Branch accounts are fetched once per opening of the dialog; a failure leaves the
            // list empty and fills loadMessage.
            LaunchedEffect(Unit) {
                api.getBillingDiagnostics(organization.id)
                    .onSuccess { diagnostics -> branches.value = diagnostics.branches.map { it.account } }
                    .onFailure { loadMessage.value = consoleOperationErrorMessage(it) }
            }
            // errorMessage is passed as the dialog's error line, so action failures appear under
            // the form.
            ConsoleDialog(title = "${localizedUiText("Пополнить баланс", "Балансты толықтыру", "Top up balance", "Bakiye yükle")}: ${organization.name}", onDismiss = { topUpTarget.value = null }, error = errorMessage) {
                // selectedBranch stays null until an id matches a loaded account, and an amount
                // that does not parse as a whole number is passed as 0.
                TopUpDialogContent(
                    selectedBranch = branches.value.firstOrNull { it.branchId == selectedBranchId.value },
                    amountValue = amount.value.toLongOrNull() ?: 0L,
                    onDismiss = { topUpTarget.value = null },
                    onSubmit = { branchId, value, text, invoice ->
                        errorMessage.value = null
                        topUpBranchBalanceAction(scope, api, organization, branchId, value, text, invoice, organizationsState, consoleMessage, topUpTarget, errorMessage)
                    },
                    loadMessage = loadMessage,
                    branches = branches,
                    selectedBranchId = selectedBranchId,
                    amount = amount,
                    invoiceNumber = invoiceNumber,
                    comment = comment,
                )(this)
            }
        }
    }

    statusTarget.value?.let { organization ->
        key(organization.id) {
            var reason by remember { mutableStateOf("") }
            // Toggles: an ACTIVE company goes to BLOCKED, and any other status goes to ACTIVE.
            val nextStatus = if (organization.status == OrganizationStatus.ACTIVE) OrganizationStatus.BLOCKED else OrganizationStatus.ACTIVE
            AlertDialog(
                onDismissRequest = { statusTarget.value = null },
                title = {
                    Text(
                        if (nextStatus == OrganizationStatus.BLOCKED) localizedUiText("Заблокировать компанию?", "Компанияны бұғаттау керек пе?", "Block the company?", "Şirket engellensin mi?")
                        else localizedUiText("Разблокировать компанию?", "Компанияны бұғаттан шығару керек пе?", "Unblock the company?", "Şirketin engeli kaldırılsın mı?"),
                    )
                },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(organization.name)
                        OutlinedTextField(
                            value = reason,
                            onValueChange = { reason = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(localizedUiText("Причина", "Себеп", "Reason", "Neden")) },
                            isError = reason.isBlank(),
                            supportingText = {
                                if (reason.isBlank()) Text(localizedUiText("Укажите причину смены статуса", "Күйді өзгерту себебін көрсетіңіз", "Enter the reason for the status change", "Durum değişikliğinin nedenini girin"))
                            },
                        )
                        // Shows the shared error inside the dialog, since the header line behind
                        // it is covered.
                        errorMessage.value?.let { Text(it, color = colors.danger, fontSize = 12.sp) }
                    }
                },
                confirmButton = {
                    Button(
                        enabled = reason.isNotBlank(),
                        onClick = {
                            errorMessage.value = null
                            changeOrganizationStatusAction(scope, api, organization, nextStatus, reason.trim(), organizationsState, statusTarget, errorMessage)
                        },
                    ) { Text(localizedUiText("Сохранить", "Сақтау", "Save", "Kaydet")) }
                },
                dismissButton = { TextButton(onClick = { statusTarget.value = null }) { Text(localizedUiText("Отмена", "Бас тарту", "Cancel", "İptal")) } },
            )
        }
    }

    rateTarget?.let { organization ->
        key(organization.id) {
            val accounts = remember { mutableStateOf(emptyList<BranchBillingAccountDto>()) }
            var loading by remember { mutableStateOf(true) }
            val companyRate = remember { mutableStateOf("") }
            val branchRates = remember { mutableStateOf(emptyMap<String, String>()) }
            val message = remember { mutableStateOf("") }
            val savingTarget = remember { mutableStateOf<String?>(null) }
            // Incremented after each successful save so the effect reloads accounts and shows the
            // stored rates.
            var ratesKey by remember { mutableIntStateOf(0) }
            // loading is set back to false on both outcomes, so a failed load ends with an empty
            // list and a message.
            LaunchedEffect(ratesKey) {
                loading = true
                api.getBillingDiagnostics(organization.id)
                    .onSuccess { diagnostics ->
                        accounts.value = diagnostics.branches.map { it.account }
                        // Each reload rebuilds the branch id to rate text map from the server,
                        // replacing any unsaved text in the branch fields.
                        branchRates.value = accounts.value.associate { it.branchId to it.dailyRateTenge.toString() }
                    }
                    .onFailure { message.value = consoleOperationErrorMessage(it) }
                loading = false
            }
            // No error state is passed here; results and errors of this dialog go to its own
            // message state.
            ConsoleDialog(title = "${localizedUiText("Тарифы", "Тарифтер", "Rates", "Tarifeler")}: ${organization.name}", onDismiss = { rateTarget = null }) {
                OrganizationBillingRateDialogBody(
                    onDismiss = { rateTarget = null },
                    scope = scope,
                    loading = loading,
                    accounts = accounts.value,
                    companyRate = companyRate,
                    branchRates = branchRates,
                    message = message,
                    savingTarget = savingTarget,
                    saveCompanyRate = { rate ->
                        api.updateOrganizationDailyRate(organization.id, rate)
                            .onSuccess {
                                // The result's size fills {count}, the number of branches updated;
                                // ratesKey then reloads the rows.
                                message.value = localizedUiText("Тариф сохранён для {count} филиалов", "Тариф {count} филиал үшін сақталды", "Rate saved for {count} branches", "Tarife {count} şube için kaydedildi", "count" to it.size.toString())
                                ratesKey++
                            }
                            .onFailure { message.value = consoleOperationErrorMessage(it) }
                        savingTarget.value = null
                    },
                    saveBranchRate = { account, rate ->
                        api.updateBranchDailyRate(organization.id, account.branchId, rate)
                            .onSuccess {
                                // Branch name and rate come from the saved account the server
                                // returns, not from the text typed.
                                message.value = localizedUiText("Тариф филиала {branch}: {rate} ₸", "{branch} филиалының тарифі: {rate} ₸", "Rate of {branch}: {rate} ₸", "{branch} tarifesi: {rate} ₸", "branch" to it.branchName, "rate" to formatTenge(it.dailyRateTenge))
                                ratesKey++
                            }
                            .onFailure { message.value = consoleOperationErrorMessage(it) }
                        savingTarget.value = null
                    },
                )
            }
        }
    }

    supportTarget?.let { row ->
        key(row.id) {
            // All support state lives under key(row.id), so choosing another user starts with a
            // clean dialog.
            val showTotpRecovery = remember { mutableStateOf(false) }
            val loading = remember { mutableStateOf(false) }
            val supportState = remember { mutableStateOf<AdminUserSupportStateDto?>(null) }
            val reason = remember { mutableStateOf("") }
            val pendingAction = remember { mutableStateOf<Pair<String, Int>?>(null) }
            val runningAction = remember { mutableStateOf<String?>(null) }
            val localMessage = remember { mutableStateOf<String?>(null) }
            val pendingSessionId = remember { mutableStateOf<String?>(null) }
            val retryKeys = remember { mutableStateMapOf<String, String>() }
            // Errors of every support action land in this dialog's own message, not in the header
            // error.
            val onError: (Throwable) -> Unit = { localMessage.value = consoleOperationErrorMessage(it) }
            // The user's support state is loaded once when the dialog opens.
            LaunchedEffect(Unit) { refreshSupportState(scope, api, row, onError, loading, supportState) }
            // The content object is rebuilt each composition from the remembered states, so it
            // reads their current values.
            val content = SafeUserSupportDialogCardContent(
                showTotpRecovery, scope, loading, api, row, supportState, onError, reason, pendingAction, { supportTarget = null },
                runningAction, localMessage, pendingSessionId, retryKeys, { consoleMessage.value = it }, onReadOnlySession,
            )
            ConsoleDialog(title = "${row.user.fullName} · ${row.organization.name}", onDismiss = { supportTarget = null }) {
                // The content object provides the Content function, called with it as receiver
                // inside the dialog column.
                with(content) { Content() }
            }
            // The TOTP recovery dialog opens over the support dialog and, when done, reloads the
            // support state so it reflects the recovery.
            if (showTotpRecovery.value) {
                TotpRecoveryDialog(
                    api = api,
                    org = row.organization.id,
                    user = row.id,
                    label = "${row.user.fullName} · ${row.user.phone}",
                    onDismiss = { showTotpRecovery.value = false },
                    onComplete = { refreshSupportState(scope, api, row, onError, loading, supportState) },
                )
            }
        }
    }

    resetTarget?.let { row ->
        key(row.id) {
            val password = remember { mutableStateOf("") }
            val confirmation = remember { mutableStateOf("") }
            val reason = remember { mutableStateOf("") }
            val error = remember { mutableStateOf<String?>(null) }
            val running = remember { mutableStateOf(false) }
            val passwordVisible = remember { mutableStateOf(false) }
            val confirmationVisible = remember { mutableStateOf(false) }
            // Recomputed each composition; two empty fields count as matching.
            val passwordsMatch = password.value == confirmation.value
            // busy follows the running flag and is passed on to AdaptiveFormContainer.
            ConsoleDialog(title = "${localizedUiText("Сброс пароля", "Құпиясөзді қалпына келтіру", "Password reset", "Parola sıfırlama")}: ${row.user.fullName}", onDismiss = { resetTarget = null }, busy = running.value) {
                ResetUserPasswordDialogContent(
                    passwordState = password,
                    errorState = error,
                    passwordsMatch = passwordsMatch,
                    confirmationState = confirmation,
                    reasonState = reason,
                    runningState = running,
                    passwordVisibleState = passwordVisible,
                    confirmationVisibleState = confirmationVisible,
                    onDismiss = { resetTarget = null },
                    scope = scope,
                    api = api,
                    row = row,
                    onCompleted = { message ->
                        consoleMessage.value = message
                        resetTarget = null
                    },
                    canSubmit = !running.value && password.value.length >= 8 && passwordsMatch && reason.value.isNotBlank(),
                )
            }
        }
    }

    unlinkTarget?.let { row ->
        key(row.id) {
            val loading = remember { mutableStateOf(false) }
            val error = remember { mutableStateOf<String?>(null) }
            val supportState = remember { mutableStateOf<AdminUserSupportStateDto?>(null) }
            val reason = remember { mutableStateOf("") }
            val running = remember { mutableStateOf(false) }
            val confirmationOpen = remember { mutableStateOf(false) }
            // The current phone link is loaded once when the dialog opens.
            LaunchedEffect(Unit) { refreshMobileDeviceStatus(scope, api, row, loading, error, supportState) }
            ConsoleDialog(title = "${localizedUiText("Привязка телефона", "Телефон байланысы", "Phone link", "Telefon bağlantısı")}: ${row.user.fullName}", onDismiss = { unlinkTarget = null }, busy = running.value) {
                RevokeMobileDeviceDialogContent(
                    scope, loading, error, api, row, supportState, reason, running, confirmationOpen,
                    { message ->
                        consoleMessage.value = message
                        // A completed unlink reports through the header message and closes the
                        // dialog; the next lambda closes it without a message.
                        unlinkTarget = null
                    },
                    { unlinkTarget = null },
                )(this)
            }
        }
    }
}

/** A console dialog: a card with a title over the caller's content, and an error line when given. */
@Composable
private fun ConsoleDialog(
    title: String,
    onDismiss: () -> Unit,
    busy: Boolean = false,
    error: androidx.compose.runtime.MutableState<String?>? = null,
    content: @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit,
) {
    // The caller's onDismiss and busy go straight to AdaptiveFormContainer, whose handling of them
    // is not in this class.
    AdaptiveFormContainer(onDismissRequest = onDismiss, busy = busy) {
        // The card's width stays between 420 and 640 dp whatever the content.
        Card(
            modifier = Modifier.widthIn(min = 420.dp, max = 640.dp),
            colors = CardDefaults.cardColors(containerColor = adminCard()),
            shape = RoundedCornerShape(12.dp),
        ) {
            Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(title, color = adminTextPrimary(), fontSize = 17.sp, fontWeight = FontWeight.Bold)
                content()
                // The error line is drawn only when an error state is given and holds text, below
                // the caller's content.
                error?.value?.let { Text(it, color = adminDanger(), fontSize = 12.sp) }
            }
        }
    }
}

/** Users table with its filters and sort, and the selected user's card with the support actions. */
@Composable
private fun UsersSection(
    rows: List<AdminUserRow>,
    selectedUserId: String,
    onSelect: (AdminUserRow) -> Unit,
    onSupport: (AdminUserRow) -> Unit,
    onPasswordReset: (AdminUserRow) -> Unit,
    onDeviceUnlink: (AdminUserRow) -> Unit,
) {
    // Column visibility for this table is remembered under its own key, separate from the
    // companies table.
    val tableView = rememberPersonalTableView("admin.users", userColumns)
    // An empty filter passes every row; role is compared exactly, and module by the organization
    // module's name.
    val roleFilter = remember { mutableStateOf("") }
    val moduleFilter = remember { mutableStateOf("") }
    val sort = remember { mutableStateOf(ConsoleTableSort("name")) }
    // Filtering runs before sorting; consoleValue gives the text of each row for the chosen
    // column.
    val sortedUsers = rows
        .filter { (roleFilter.value.isBlank() || it.user.role == roleFilter.value) && (moduleFilter.value.isBlank() || it.organization.module.name == moduleFilter.value) }
        .sortedBy(sort.value) { consoleValue(it, sort.value.columnId) }
    // An explicit selection wins even when filters hide that row; otherwise the first shown row is
    // used, and with everything filtered out the first row overall, so the card is never empty
    // while users exist.
    val selected = rows.firstOrNull { it.id == selectedUserId } ?: sortedUsers.firstOrNull() ?: rows.firstOrNull()
    // Only reached with no users at all; the early return also skips the table and filters.
    if (selected == null) {
        Text(localizedUiText("Пользователей нет", "Пайдаланушылар жоқ", "No users", "Kullanıcı yok"), color = adminTextSecondary())
        return
    }
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        BoxWithConstraints(modifier = Modifier.weight(1f).fillMaxHeight()) {
            // The table gets both the full rows and the filtered, sorted list, together with the
            // filter and sort states it edits.
            UsersTableContent(tableView, rows, sortedUsers, selected, onSelect, roleFilter, moduleFilter, sort)
        }
        Column(modifier = Modifier.width(340.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Card(colors = CardDefaults.cardColors(containerColor = adminCard())) {
                // The side card shows the selected user with its reset and unlink actions; the
                // function returned is called in the card's scope.
                MobileUsersListRowContent(selected, tableView, onPasswordReset, onDeviceUnlink)(this)
            }
            // Opens the support dialog for the selected user through the screen's supportTarget.
            Button(onClick = { onSupport(selected) }, modifier = Modifier.fillMaxWidth()) {
                Text(localizedUiText("Поддержка: сессии, блокировка, TOTP", "Қолдау: сессиялар, бұғаттау, TOTP", "Support: sessions, block, TOTP", "Destek: oturumlar, engelleme, TOTP"))
            }
        }
    }
}

/** Companies table with the status filter and sort, and the selected company's card. */
@Composable
private fun CompaniesSection(
    organizations: List<OrganizationDto>,
    userCounts: Map<String, Int>,
    selectedOrganizationId: String,
    onSelect: (OrganizationDto) -> Unit,
    onTopUp: (OrganizationDto) -> Unit,
    onStatusChange: (OrganizationDto) -> Unit,
    onRates: (OrganizationDto) -> Unit,
) {
    val tableView = rememberPersonalTableView("admin.organizations", organizationColumns)
    // The status filter is local, so it resets when the section leaves composition.
    var filter by remember { mutableStateOf(OrganizationFilter.ALL) }
    val sort = remember { mutableStateOf(ConsoleTableSort("name")) }
    val shown = organizations
        .filter {
            when (filter) {
                OrganizationFilter.ALL -> true
                OrganizationFilter.ACTIVE -> it.status == OrganizationStatus.ACTIVE
                OrganizationFilter.BLOCKED -> it.status == OrganizationStatus.BLOCKED
            }
        }
        .sortedBy(sort.value) { it.consoleValue(sort.value.columnId, userCounts[it.id] ?: 0) }
    // Unlike the users view there is no fallback: with no selection, or a selection outside this
    // section's list, no card is shown.
    val selected = organizations.firstOrNull { it.id == selectedOrganizationId }
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        Column(modifier = Modifier.weight(1f).fillMaxHeight()) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OrganizationFilter.entries.forEach { entry ->
                    FilterChip(
                        selected = filter == entry,
                        onClick = { filter = entry },
                        label = {
                            Text(
                                when (entry) {
                                    OrganizationFilter.ALL -> localizedUiText("Все", "Барлығы", "All", "Tümü")
                                    OrganizationFilter.ACTIVE -> localizedUiText("Активные", "Белсенді", "Active", "Aktif")
                                    OrganizationFilter.BLOCKED -> localizedUiText("Заблокированные", "Бұғатталған", "Blocked", "Engellenen")
                                },
                            )
                        },
                    )
                }
                // The button edits the same table view whose columns the rows and header use.
                PersonalTableViewButton(tableView)
            }
            // The header cells read and write the sort state that orders the rows.
            TableHeader { OrganizationsTableSortCells(tableView, sort) }
            LazyColumn(modifier = Modifier.weight(1f)) {
                // Rows are keyed by organization id so each keeps its item state when the list is
                // resorted or refiltered.
                items(shown.size, key = { shown[it].id }) { index ->
                    OrganizationItemContent(shown, userCounts, tableView, selected, onSelect)(this, index)
                }
            }
        }
        selected?.let { organization ->
            Column(modifier = Modifier.width(360.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Card(colors = CardDefaults.cardColors(containerColor = adminCard())) {
                    // The card content object gets the selection callback and the top-up and
                    // status openers.
                    with(OrganizationCardContent(tableView, organization, userCounts, onSelect, onTopUp, onStatusChange)) { Content() }
                }
                // Rates open from outside the card through the screen's rateTarget.
                OutlinedButton(onClick = { onRates(organization) }, modifier = Modifier.fillMaxWidth()) {
                    Text(localizedUiText("Тарифы филиалов", "Филиал тарифтері", "Branch rates", "Şube tarifeleri"))
                }
            }
        }
    }
}

/** Platform summary and the company rate on the left, the billing control center on the right. */
@Composable
private fun SettingsSection(api: OptioAuthApi, organizations: List<OrganizationDto>, rows: List<AdminUserRow>, activeOrganizations: Int) {
    val scope = rememberCoroutineScope()
    val companyMenuOpen = remember { mutableStateOf(false) }
    // Starts on the first organization; remember has no key, so later changes to the list do not
    // reset it.
    val selectedOrganizationId = remember { mutableStateOf(organizations.firstOrNull()?.id.orEmpty()) }
    val dailyCharge = remember { mutableStateOf("") }
    val billingAccounts = remember { mutableStateOf(emptyList<BranchBillingAccountDto>()) }
    val billingLoading = remember { mutableStateOf(false) }
    val billingMessage = remember { mutableStateOf("") }
    val billingSaving = remember { mutableStateOf(false) }
    // Reloads accounts whenever another organization is picked; a blank id skips the load.
    LaunchedEffect(selectedOrganizationId.value) {
        if (selectedOrganizationId.value.isBlank()) return@LaunchedEffect
        billingLoading.value = true
        api.getBillingDiagnostics(selectedOrganizationId.value)
            .onSuccess { diagnostics ->
                billingAccounts.value = diagnostics.branches.map { it.account }
                // Pre-fills the charge with the first account's rate, or an empty field when the
                // company has no accounts.
                dailyCharge.value = billingAccounts.value.firstOrNull()?.dailyRateTenge?.toString().orEmpty()
            }
            .onFailure { billingMessage.value = consoleOperationErrorMessage(it) }
        billingLoading.value = false
    }
    val accounts = billingAccounts.value
    // Billing is ready only with at least one account, every rate above zero and every balance
    // positive and at least the daily rate: rates 500 and 500 with balances 1000 and 300 give
    // rated 2, funded 1, not ready.
    val rated = accounts.count { it.dailyRateTenge > 0 }
    val funded = accounts.count { it.balanceTenge > 0 && it.balanceTenge >= it.dailyRateTenge }
    val billingReady = accounts.isNotEmpty() && rated == accounts.size && funded == accounts.size
    // Counted over every organization, whatever its status.
    val moduleCounts = organizations.groupingBy { it.module }.eachCount()
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        LazyColumn(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item {
                AdminSettingsItem(
                    organizations, activeOrganizations, rows, moduleCounts,
                    organizations.sumOf { it.branchBillingBalanceTenge }, organizations.count { it.status == OrganizationStatus.BLOCKED },
                )
            }
            item { FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) { ModuleUsageCards(moduleCounts, rows) } }
            item {
                Card(colors = CardDefaults.cardColors(containerColor = adminCard())) {
                    AdminSettingsPanelCardContent(
                        billingReady, dailyCharge.value.toLongOrNull(), organizations.firstOrNull { it.id == selectedOrganizationId.value },
                        scope, api, organizations, companyMenuOpen, selectedOrganizationId, dailyCharge, billingAccounts,
                        rated, funded, billingLoading, billingMessage, billingSaving,
                    )(this)
                }
            }
            item {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    AdminSettingsPanelBillingMetrics(rated, funded, billingReady, billingAccounts)(this)
                }
            }
        }
        // The billing control center takes the right half and does its own loading.
        Box(modifier = Modifier.weight(1f)) { BillingControlCenterPanel(api, organizations) }
    }
}

/** The release policy of each client platform, each with an edit dialog. */
@Composable
private fun ReleasesSection(api: OptioAuthApi, consoleMessage: androidx.compose.runtime.MutableState<String?>) {
    val colors = optioColors()
    val scope = rememberCoroutineScope()
    var releases by remember { mutableStateOf(emptyList<AdminReleasePlatformDto>()) }
    var loadError by remember { mutableStateOf<String?>(null) }
    var editing by remember { mutableStateOf<AdminReleasePlatformDto?>(null) }
    // Policies load once per showing of the section; a failure leaves the list empty and shows the
    // error above it.
    LaunchedEffect(Unit) {
        api.listReleasePolicies().onSuccess { releases = it }.onFailure { loadError = consoleOperationErrorMessage(it) }
    }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        loadError?.let { item { Text(it, color = colors.danger) } }
        // Keyed by platform, the same value the edit dialog keys on and saving matches on.
        items(releases, key = { it.platform }) { policy ->
            Card(colors = CardDefaults.cardColors(containerColor = colors.card)) {
                Row(modifier = Modifier.fillMaxWidth().padding(14.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                        Text(policy.platform.uppercase(), color = colors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        // Blank versions show as a dash; builds and rollout are shown as numbers.
                        Text(
                            localizedUiText(
                                "Текущая {current} ({build}) · минимальная {minimum} ({minimumBuild}) · rollout {rollout}%",
                                "Ағымдағы {current} ({build}) · ең төменгі {minimum} ({minimumBuild}) · rollout {rollout}%",
                                "Current {current} ({build}) · minimum {minimum} ({minimumBuild}) · rollout {rollout}%",
                                "Güncel {current} ({build}) · minimum {minimum} ({minimumBuild}) · rollout {rollout}%",
                                "current" to policy.currentVersion.ifBlank { "—" },
                                "build" to policy.currentBuild.toString(),
                                "minimum" to policy.minimumSupportedVersion.ifBlank { "—" },
                                "minimumBuild" to policy.minimumSupportedBuild.toString(),
                                "rollout" to policy.rolloutPercent.toString(),
                            ),
                            color = colors.textSecondary,
                            fontSize = 12.sp,
                        )
                        // The state is recreated whenever the policy object changes, so the text
                        // follows a saved policy.
                        ForcedUpdateText(remember(policy) { mutableStateOf(policy.forceUpdate) })
                    }
                    OutlinedButton(onClick = { editing = policy }) { Text(localizedUiText("Изменить", "Өзгерту", "Edit", "Düzenle")) }
                }
            }
        }
    }
    editing?.let { policy ->
        key(policy.platform) {
            val currentVersion = remember { mutableStateOf(policy.currentVersion) }
            // A build of zero or less opens as an empty field.
            val currentBuild = remember { mutableStateOf(policy.currentBuild.takeIf { it > 0 }?.toString().orEmpty()) }
            val minimumVersion = remember { mutableStateOf(policy.minimumSupportedVersion) }
            val minimumBuild = remember { mutableStateOf(policy.minimumSupportedBuild.takeIf { it > 0 }?.toString().orEmpty()) }
            val rollout = remember { mutableStateOf(policy.rolloutPercent.toString()) }
            val updateUrl = remember { mutableStateOf(policy.updateUrl) }
            val forced = remember { mutableStateOf(policy.forceUpdate) }
            val saving = remember { mutableStateOf(false) }
            var saveError by remember { mutableStateOf<String?>(null) }
            // Needs both versions and a minimum build not above the current one, with empty or
            // unreadable builds read as 0: current 12 and minimum 15 fail. Rollout must parse into
            // 0..100, but an unreadable value reads as 100, so an empty field passes and "150"
            // fails.
            val valid = currentVersion.value.isNotBlank() && minimumVersion.value.isNotBlank() &&
                (minimumBuild.value.toLongOrNull() ?: 0L) <= (currentBuild.value.toLongOrNull() ?: 0L) &&
                (rollout.value.toIntOrNull() ?: 100) in 0..100
            AdaptiveFormContainer(onDismissRequest = { editing = null }, busy = saving.value) {
                Card(modifier = Modifier.widthIn(max = 640.dp), colors = CardDefaults.cardColors(containerColor = colors.card)) {
                    ReleasePolicyDialogCardContent(
                        policy, colors, currentVersion, currentBuild, minimumVersion, minimumBuild, rollout, updateUrl, forced,
                        onDismiss = { editing = null },
                        valid = valid,
                        scope = scope,
                        onSave = { request ->
                            api.updateReleasePolicy(request)
                                .onSuccess { saved ->
                                    releases = releases.map { if (it.platform == saved.platform) saved else it }
                                    consoleMessage.value = localizedUiText("Политика {platform} сохранена", "{platform} саясаты сақталды", "{platform} policy saved", "{platform} politikası kaydedildi", "platform" to saved.platform.uppercase())
                                    // A successful save closes the dialog; a failure keeps it open
                                    // and stores the error.
                                    editing = null
                                }
                                .onFailure { saveError = consoleOperationErrorMessage(it) }
                        },
                        saving = saving,
                    )
                    // A save error takes priority over the validation hint; with neither, no hint
                    // line is drawn.
                    val hint = saveError ?: if (valid) null else localizedUiText(
                        "Укажите текущую и минимальную версии; минимальный build не может быть больше текущего",
                        "Ағымдағы және ең төменгі нұсқаны көрсетіңіз; ең төменгі build ағымдағыдан үлкен болмауы керек",
                        "Enter the current and minimum versions; the minimum build can't be above the current one",
                        "Güncel ve minimum sürümü girin; minimum build güncelden büyük olamaz",
                    )
                    hint?.let { Text(it, modifier = Modifier.padding(start = 18.dp, end = 18.dp, bottom = 14.dp), color = colors.danger, fontSize = 12.sp) }
                }
            }
        }
    }
}
