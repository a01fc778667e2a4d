/*
 * Renders an admin screen that loads billing diagnostics and a charge ledger for one chosen
 * organization. From it the operator can backfill missing billing accounts, change the default
 * daily rate, dry-run a charge, or confirm a real daily access charge. BillingControlCenterPanel
 * holds all screen state, and one effect keyed on the selected organization and a reload counter
 * fetches both diagnostics and ledger. Every successful write bumps that counter, so the data is
 * fetched again. BillingBranchCard draws each branch and reports check and charge requests back
 * through callbacks; a real charge is only parked in pendingCharge and runs after the confirmation
 * dialog is accepted. Small private helpers supply the card layout, metric tiles, status colors,
 * the idempotency key and message text.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kz.torvelia.auth.api.BillingBranchDiagnosticDto
import kz.torvelia.auth.api.BillingChargeRunResultDto
import kz.torvelia.auth.api.BillingDiagnosticsDto
import kz.torvelia.auth.api.BillingEmployeeDiagnosticDto
import kz.torvelia.auth.api.BranchBillingLedgerDto
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.auth.api.OrganizationDto
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.AdaptiveFormAlert
import kz.torvelia.core.theme.OptioThemeColors
import kz.torvelia.core.theme.optioColors
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Takes the API client and the organization list from the caller; all other state is local and
 * remembered across recompositions, so it is lost once the panel leaves composition.
 */
@Composable
fun BillingControlCenterPanel(
    api: OptioAuthApi,
    organizations: List<OrganizationDto>
) {
    val colors = optioColors()
    // Coroutine scope tied to this composition; every button handler launches its API call here,
    // and those calls are cancelled if the panel leaves composition.
    val scope = rememberCoroutineScope()

    // Starts at the first organization's id, or blank when the list is empty; a blank id makes the
    // load effect return at once and keeps Diagnose disabled.
    val selectedOrganizationIdState = remember { mutableStateOf(organizations.firstOrNull()?.id.orEmpty()) }
    var selectedOrganizationId by selectedOrganizationIdState
    // Null until a diagnostics call succeeds and reset to null at the start of every load, which
    // hides the metrics, rate editor and branch list while a load runs or after it fails.
    var diagnostics by remember {
        mutableStateOf<BillingDiagnosticsDto?>(null)
    }
    // Null until the ledger call succeeds and reset at every load, so the charge history card
    // disappears during a reload.
    var ledger by remember {
        mutableStateOf<BranchBillingLedgerDto?>(null)
    }
    // True while the load effect runs; it disables Diagnose, Save rate, Create missing accounts
    // and every branch button, and switches the Diagnose label to its in-progress text.
    val loadingState = remember { mutableStateOf(false) }
    var loading by loadingState
    // Single status line shared by every action: each action clears it first, then sets a success
    // text or the error's message, and the banner is drawn only when it is not blank.
    val messageState = remember { mutableStateOf("") }
    var message by messageState
    // Text of the rate field, kept as digits only; every successful diagnostics load overwrites it
    // with the server's policy rate, so unsaved edits are lost on reload.
    var dailyRate by remember {
        mutableStateOf("")
    }
    // Counter used only as a key of the load effect: incrementing it reruns the fetch for the same
    // organization even though the selection did not change.
    val reloadKeyState = remember { mutableIntStateOf(0) }
    var reloadKey by reloadKeyState
    // Branch and employee awaiting confirmation of a real charge; while it is non-null the
    // confirmation dialog at the end of the panel is shown.
    var pendingCharge by remember {
        mutableStateOf<Pair<BillingBranchDiagnosticDto, BillingEmployeeDiagnosticDto>?>(null)
    }
    var organizationMenuOpen by remember {
        mutableStateOf(false)
    }

    // Null when the id matches no organization, in which case the chip falls back to the generic
    // Organization label.
    val selectedOrganization = organizations.find { it.id == selectedOrganizationId }

    // When a new organization list no longer contains the selected id, selection moves to the
    // first organization, or to blank for an empty list. For example, if the selected organization
    // is missing from a new list [A, B], A becomes selected and the load effect restarts for it.
    LaunchedEffect(organizations) {
        if (organizations.none { it.id == selectedOrganizationId }) {
            selectedOrganizationId = organizations.firstOrNull()?.id.orEmpty()
        }
    }

    // Restarts whenever the organization or reloadKey changes; Compose cancels a still-running
    // previous run first, so only the latest selection's fetch completes.
    LaunchedEffect(selectedOrganizationId, reloadKey) {
        if (selectedOrganizationId.isBlank()) return@LaunchedEffect

        // Old results are cleared before fetching so data from a previously selected organization
        // is never shown beside the new one.
        loading = true
        message = ""
        diagnostics = null
        ledger = null

        // Diagnostics and ledger are fetched one after the other; if both fail, the ledger's error
        // replaces the diagnostics error in message, so only the last failure is visible.
        api.getBillingDiagnostics(selectedOrganizationId)
            .onSuccess { result ->
                diagnostics = result
                // Seeds the editable rate from the current policy; a policy rate of 500 puts "500"
                // in the field.
                dailyRate = result.policy.dailyRateTenge.toString()
            }
            .onFailure { error ->
                message = error.message ?: localizedUiText(
                    ru = "Диагностика billing недоступна",
                    kk = "Billing диагностикасы қолжетімсіз",
                    en = "Billing diagnostics unavailable",
                    tr = "Billing tanılaması kullanılamıyor",
                )
            }

        // Requests at most 100 ledger entries, of which the history card shows only the first 30.
        api.listBranchBillingLedger(
            organizationId = selectedOrganizationId,
            limit = 100,
        ).onSuccess { result ->
            ledger = result
        }.onFailure { error ->
            message = error.message ?: localizedUiText(
                ru = "История списаний недоступна",
                kk = "Есептен шығару тарихы қолжетімсіз",
                en = "Charge history unavailable",
                tr = "Tahsilat geçmişi kullanılamıyor",
            )
        }

        // Re-enables the buttons once both fetches have reported success or failure.
        loading = false
    }

    // Items are laid out top to bottom: the header card, then the diagnostics sections when
    // loaded, then the status message, then the ledger.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            BillingPanelCard {
                Text(
                    text = localizedUiText(
                        ru = "Code Billing Control Center",
                        kk = "Code billing басқару орталығы",
                        en = "Code Billing Control Center",
                        tr = "Code Billing Control Center",
                    ),
                    color = colors.textPrimary,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                )

                Text(
                    text = localizedUiText(
                        ru = "Здесь Optio Admin сам диагностирует причины отсутствия списаний и запускает идемпотентное списание после вашего подтверждения.",
                        kk = "Мұнда Optio Admin есептен шығару себептерін тексереді, ал сіз растағаннан кейін идемпотентті есептен шығаруды іске қосады.",
                        en = "Optio Admin diagnoses why a charge is missing and runs the idempotent charge only after your explicit confirmation.",
                        tr = "Optio Admin tahsilatın neden oluşmadığını teşhis eder ve yalnızca açık onayınızdan sonra idempotent tahsilatı çalıştırır.",
                    ),
                    color = colors.textSecondary,
                    fontSize = 12.sp,
                )

                // The chip is the anchor for the dropdown and shows as selected only while the
                // menu is open.
                FilterChip(
                    selected = organizationMenuOpen,
                    onClick = { organizationMenuOpen = true },
                    label = {
                        Text(
                            selectedOrganization?.name ?: localizedUiText(
                                ru = "Организация",
                                kk = "Ұйым",
                                en = "Organization",
                                tr = "Organizasyon",
                            ),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    },
                )

                DropdownMenu(
                    expanded = organizationMenuOpen,
                    onDismissRequest = { organizationMenuOpen = false },
                ) {
                    // Picking an organization changes selectedOrganizationId, which restarts the
                    // load effect; picking the current one sets an equal value, which changes no
                    // effect key and so does not reload.
                    organizations.forEach { organization ->
                        DropdownMenuItem(
                            text = { Text(organization.name) },
                            onClick = {
                                selectedOrganizationId = organization.id
                                organizationMenuOpen = false
                            },
                        )
                    }
                }

                // Refetches by bumping reloadKey; disabled during a load and when no organization
                // is selected, since the effect would return at once for a blank id.
                Button(
                    onClick = { reloadKey += 1 },
                    enabled = selectedOrganizationId.isNotBlank() && !loading,
                ) {
                    // No content description is needed because the adjacent text labels the
                    // button.
                    Icon(Icons.Default.Refresh, contentDescription = null)
                    Spacer(Modifier.size(6.dp))
                    Text(
                        if (loading) {
                            localizedUiText(
                                ru = "Диагностика...",
                                kk = "Тексеру...",
                                en = "Diagnosing...",
                                tr = "Teşhis ediliyor...",
                            )
                        } else {
                            localizedUiText(
                                ru = "Диагностировать",
                                kk = "Тексеру",
                                en = "Diagnose",
                                tr = "Tanıla",
                            )
                        }
                    )
                }
            }
        }

        // Everything in this block exists only while diagnostics is non-null, so after a failed or
        // in-progress load the metrics, rate editor and branch list are absent.
        diagnostics?.let { data ->
            item {
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Summary counts are shown exactly as the server computed them; the panel does
                    // not recount them from the branch list.
                    BillingMetric(
                        title = localizedUiText("Готовы", "Дайын", "Ready", "Hazır"),
                        value = data.summary.readyCount.toString(),
                        colors = colors,
                    )
                    BillingMetric(
                        title = localizedUiText("Списано", "Есептен шығарылды", "Charged", "Tahsil edildi"),
                        value = data.summary.chargedCount.toString(),
                        colors = colors,
                    )
                    BillingMetric(
                        title = localizedUiText("Проверка", "Тексеру", "Needs attention", "İnceleme"),
                        value = data.summary.attentionCount.toString(),
                        colors = colors,
                    )
                    BillingMetric(
                        title = localizedUiText("Выбрано", "Таңдалды", "Selected", "Seçildi"),
                        value = data.summary.selectedEmployees.toString(),
                        colors = colors,
                    )
                    BillingMetric(
                        title = localizedUiText("Списания сегодня", "Бүгінгі есептен шығару", "Today", "Bugün"),
                        value = data.summary.todayCharged.toString(),
                        colors = colors,
                    )
                }
            }

            // The charging setup: global and company switches and the allowlists by name.
            item { BillingPanelItem(colors, data, organizations).run { invoke() } }

            item {
                BillingPanelCard {
                    Text(
                        text = localizedUiText("Тариф по умолчанию", "Әдепкі тариф", "Default rate", "Varsayılan tarife"),
                        color = colors.textSecondary,
                        fontSize = 12.sp,
                    )

                    // Non-digit characters are dropped as they are typed, so "1 200₸" becomes
                    // "1200"; a minus sign or decimal point can never be entered.
                    OutlinedTextField(
                        value = dailyRate,
                        onValueChange = {
                            dailyRate = it.filter { ch -> ch.isDigit() }
                        },
                        label = {
                            Text(
                                text = localizedUiText("Цена в день, ₸", "Күніне баға, ₸", "Daily rate, ₸", "Günlük ücret, ₸")
                            )
                        },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                    )

                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Offered only when at least one branch has status ATTENTION. The backfill
                        // call takes no organization id, and a success bumps reloadKey so the new
                        // accounts appear in refetched diagnostics.
                        Button(
                            enabled = !loading && data.branches.any { it.status == "ATTENTION" },
                            onClick = {
                                scope.launch {
                                    message = ""
                                    api.backfillMissingBranchBillingAccounts()
                                        .onSuccess { backfill ->
                                            message = localizedUiText(
                                                ru = "Создано billing-аккаунтов: ${backfill.createdCount}",
                                                kk = "Жасалған billing-аккаунттар: ${backfill.createdCount}",
                                                en = "Billing accounts created: ${backfill.createdCount}",
                                                tr = "Oluşturulan billing hesabı: ${backfill.createdCount}",
                                            )
                                            reloadKey += 1
                                        }
                                        .onFailure { error ->
                                            message = error.message ?: localizedUiText(
                                                ru = "Backfill не выполнен",
                                                kk = "Backfill орындалмады",
                                                en = "Backfill failed",
                                                tr = "Backfill başarısız",
                                            )
                                        }
                                }
                            },
                        ) {
                            Text(
                                localizedUiText(
                                    ru = "Создать отсутствующие счета",
                                    kk = "Жоқ аккаунттарды жасау",
                                    en = "Create missing accounts",
                                    tr = "Eksik hesapları oluştur",
                                )
                            )
                        }

                        // Enabled whenever no load is running, whether or not the field was
                        // edited; saving an unedited field resends the loaded rate.
                        OutlinedButton(
                            enabled = !loading,
                            onClick = {
                                scope.launch {
                                    message = ""
                                    // Falls back to the loaded policy rate when the field is empty
                                    // or holds more digits than a Long can hold. An empty field
                                    // therefore resends the current rate instead of zero.
                                    val price = dailyRate.toLongOrNull() ?: data.policy.dailyRateTenge
                                    // Only the rate is sent, with no organization or branch id.
                                    api.updateBranchBillingPolicy(
                                        dailyRateTenge = price,
                                    )
                                        .onSuccess {
                                            message = localizedUiText(
                                                ru = "Тариф сохранен",
                                                kk = "Тариф сақталды",
                                                en = "Rate saved",
                                                tr = "Tarife kaydedildi",
                                            )
                                            // The reload refetches diagnostics, which also
                                            // rewrites dailyRate from the policy the server now
                                            // returns.
                                            reloadKey += 1
                                        }
                                        .onFailure { error ->
                                            message = error.message ?: localizedUiText(
                                                ru = "Не удалось сохранить тариф",
                                                kk = "Тарифті сақтау мүмкін болмады",
                                                en = "Unable to save rate",
                                                tr = "Tarife kaydedilemedi",
                                            )
                                        }
                                }
                            },
                        ) {
                            Text(
                                localizedUiText(
                                    ru = "Сохранить тариф",
                                    kk = "Тарифті сақтау",
                                    en = "Save rate",
                                    tr = "Tarifeyi kaydet",
                                )
                            )
                        }
                    }
                }
            }

            // Each branch becomes its own lazy item keyed by branch id, so branch ids must be
            // unique within one diagnostics result, because LazyColumn rejects duplicate keys.
            data.branches.forEach { branch ->
                item(key = "billing-${branch.account.branchId}") {
                    BillingBranchCard(
                        branch = branch,
                        colors = colors,
                        busy = loading,
                        onDryRun = { employee ->
                            scope.launch {
                                message = ""
                                // The charge date is the employee's own billingDate, the same date
                                // a confirmed real charge would use.
                                api.dryRunBranchDailyAccessCharge(
                                    branchId = branch.account.branchId,
                                    userId = employee.userId,
                                    chargeDate = employee.billingDate,
                                ).onSuccess { result ->
                                    message = result.toUiMessage()
                                }.onFailure { error ->
                                    message = error.message ?: localizedUiText(
                                        ru = "Проверка списания не выполнена",
                                        kk = "Есептен шығаруды тексеру аяқталмады",
                                        en = "Charge check failed",
                                        tr = "Tahsilat kontrolü başarısız",
                                    )
                                }
                            }
                        },
                        onCharge = { employee ->
                            pendingCharge = branch to employee
                        },
                    )
                }
            }

            // Employees the server could not place in any branch are listed separately with the
            // server's reason, with no action buttons, since a charge needs a branch id.
            if (data.unassignedEmployees.isNotEmpty()) {
                item {
                    BillingPanelCard {
                        Text(
                            localizedUiText(
                                ru = "Нет активного подтвержденного филиала",
                                kk = "Белсенді расталған филиал жоқ",
                                en = "No active confirmed branch",
                                tr = "Etkin onaylı şube yok",
                            ),
                            color = colors.textPrimary,
                            fontWeight = FontWeight.SemiBold,
                        )
                        // One plain line per employee in the form "name: reason", using the texts
                        // exactly as received.
                        data.unassignedEmployees.forEach { employee ->
                            Text(
                                text = "${employee.fullName}: ${employee.reason}",
                                color = colors.textSecondary,
                                fontSize = 12.sp,
                            )
                        }
                    }
                }
            }
        }

        // Sits between the diagnostics sections and the ledger, so the status message appears
        // below the branch list.
        if (message.isNotBlank()) {
            item {
                Text(
                    text = message,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colors.cardStrong)
                        .padding(12.dp),
                    color = colors.textPrimary,
                    fontSize = 13.sp,
                )
            }
        }

        // Shown only after a successful ledger fetch; a reload hides it until the new fetch
        // succeeds.
        ledger?.let { data ->
            item {
                BillingPanelCard {
                    Text(
                        localizedUiText(
                            ru = "История списаний",
                            kk = "Есептен шығару тарихы",
                            en = "Charge history",
                            tr = "Tahsilat geçmişi",
                        ),
                        color = colors.textPrimary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // Entry count and total amount come from the server summary and are not summed
                    // from the rows shown below.
                    Text(
                        localizedUiText(
                            ru = "Записей: ${data.summary.entryCount}, сумма: ${data.summary.totalAmountTenge} ₸",
                            kk = "Жазбалар: ${data.summary.entryCount}, сома: ${data.summary.totalAmountTenge} ₸",
                            en = "Entries: ${data.summary.entryCount}, amount: ${data.summary.totalAmountTenge} ₸",
                            tr = "Kayıt: ${data.summary.entryCount}, tutar: ${data.summary.totalAmountTenge} ₸",
                        ),
                        color = colors.textSecondary,
                        fontSize = 11.sp,
                    )
                    // Renders at most the first 30 entries, in the order received, each preceded
                    // by a divider.
                    data.entries.take(30).forEach { entry ->
                        HorizontalDivider(color = colors.border)
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.spacedBy(2.dp),
                            ) {
                                // Falls back to a generic branch employee label when the entry
                                // carries no employee.
                                Text(
                                    entry.employee?.fullName
                                        ?: localizedUiText("Сотрудник филиала", "Филиал қызметкері", "Branch employee", "Şube çalışanı"),
                                    color = colors.textPrimary,
                                    fontWeight = FontWeight.SemiBold,
                                    fontSize = 12.sp,
                                )
                                // chargeDate is shown as received, next to createdAt converted
                                // from epoch milliseconds to the device's local time.
                                Text(
                                    "${entry.charge.chargeDate} · ${billingDateTime(entry.charge.createdAt)}",
                                    color = colors.textSecondary,
                                    fontSize = 10.sp,
                                )
                                // Branch name comes from the charge's own branch account, not from
                                // the diagnostics branch list.
                                Text(
                                    entry.charge.branchAccount.branchName,
                                    color = colors.textMuted,
                                    fontSize = 10.sp,
                                )
                            }
                            Column(horizontalAlignment = Alignment.End) {
                                Text(
                                    "${entry.charge.amountTenge} ₸",
                                    color = colors.textPrimary,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 12.sp,
                                )
                                // The label depends only on dryRun while the color follows the
                                // charge status, so the two can disagree, as with a dry-run row
                                // whose status is CHARGED.
                                Text(
                                    if (entry.charge.dryRun) {
                                        localizedUiText("Проверка", "Тексеру", "Dry run", "Deneme")
                                    } else {
                                        localizedUiText("Списано", "Есептен шығарылды", "Charged", "Tahsil edildi")
                                    },
                                    color = billingStatusColor(entry.charge.status),
                                    fontSize = 10.sp,
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // Shown only while pendingCharge holds a pair; dismissing or cancelling clears it without
    // calling the API, and the message text fills the employee, branch, rate and date into each
    // language's template.
    pendingCharge?.let { (branch, employee) ->
        AdaptiveFormAlert(
            onDismissRequest = { pendingCharge = null },
            title = {
                Text(
                    localizedUiText(
                        ru = "Списать 24 часа доступа?",
                        kk = "24 сағат қолжетімділікті есептен шығару керек пе?",
                        en = "Charge 24 hours of access?",
                        tr = "24 saat erişim tahsil edilsin mi?",
                    )
                )
            },
            text = {
                Text(
                    localizedUiText(
                        "{employee}\n{branch}\n{rate} за {date}\n\nПовтор с тем же филиалом, сотрудником и датой не создаст двойное списание.",
                        "{employee}\n{branch}\n{date} үшін {rate}\n\nСол филиал, қызметкер және күнмен қайталау қосарланған есептен шығаруды жасамайды.",
                        "{employee}\n{branch}\n{rate} for {date}\n\nRetrying with the same branch, employee, and date will not create a duplicate charge.",
                        "{employee}\n{branch}\n{date} için {rate}\n\nAynı şube, çalışan ve tarihle tekrar etmek çift tahsilat oluşturmaz.",
                        "employee" to employee.fullName,
                        "branch" to branch.account.branchName,
                        "rate" to "${branch.account.dailyRateTenge} ₸",
                        "date" to employee.billingDate,
                    )
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        pendingCharge = null
                        scope.launch {
                            // pendingCharge was cleared just before this launch, closing the
                            // dialog at once so one confirmation sends one request.
                            message = ""
                            // The idempotency key depends only on branch, user and billing date,
                            // so repeating the same confirmation reuses the key, which the
                            // dialog's no-duplicate promise relies on.
                            billingDailyCharge(api, branch, employee, loadingState, selectedOrganizationIdState, messageState, reloadKeyState)
                        }
                    },
                ) {
                    Text(
                        localizedUiText(
                            ru = "Списать",
                            kk = "Есептен шығару",
                            en = "Charge",
                            tr = "Tahsil et",
                        )
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingCharge = null }) {
                    Text(
                        localizedUiText(
                            ru = "Отмена",
                            kk = "Бас тарту",
                            en = "Cancel",
                            tr = "İptal",
                        )
                    )
                }
            },
        )
    }
}

/**
 * Draws one branch: a header with name, time zone, rate and status, metric tiles, server reasons
 * as warnings, then one row per employee with a Check button and, for READY employees only, a
 * Charge button. It holds no state and calls no API itself. Both buttons just pass the employee to
 * the callbacks, and busy disables all of them while the panel is loading.
 */
@Composable
private fun BillingBranchCard(
    branch: BillingBranchDiagnosticDto,
    colors: OptioThemeColors,
    busy: Boolean,
    onDryRun: (BillingEmployeeDiagnosticDto) -> Unit,
    onCharge: (BillingEmployeeDiagnosticDto) -> Unit,
) {
    BillingPanelCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    branch.account.branchName,
                    color = colors.textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    localizedUiText(
                        "{zone} · {rate}/день",
                        "{zone} · {rate}/күн",
                        "{zone} · {rate}/day",
                        "{zone} · {rate}/gün",
                        "zone" to branch.account.timeZoneId,
                        "rate" to "${branch.account.dailyRateTenge} ₸",
                    ),
                    color = colors.textSecondary,
                    fontSize = 11.sp,
                )
            }
            // The status string is shown exactly as received and colored by billingStatusColor.
            Text(
                branch.status,
                color = billingStatusColor(branch.status),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // filterMode is displayed as the raw server value without localization.
            BillingMetric(localizedUiText("Фильтр", "Сүзгі", "Filter", "Filtre"), branch.filterMode, colors)
            BillingMetric(localizedUiText("Видны", "Көрінеді", "Visible", "Görünür"), branch.visibleEmployees.toString(), colors)
            BillingMetric(localizedUiText("Готовы", "Дайын", "Ready", "Hazır"), branch.readyEmployees.toString(), colors)
            BillingMetric(localizedUiText("Списано сегодня", "Бүгін", "Today", "Bugün"), branch.todayChargedEmployees.toString(), colors)
            // Shows the account's available balance with the tenge sign appended.
            BillingMetric(localizedUiText("Доступ", "Қол жетімді", "Wallet", "Cüzdan"), "${branch.account.availableBalanceTenge} ₸", colors)
        }

        // Every server-supplied reason becomes its own warning strip, in the order received.
        branch.reasons.forEach { reason ->
            BillingWarning(reason, colors)
        }

        branch.employees.forEach { employee ->
            HorizontalDivider(color = colors.border)
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        employee.fullName,
                        color = colors.textPrimary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        "${employee.reasonCode}: ${employee.reason}",
                        color = colors.textSecondary,
                        fontSize = 10.sp,
                    )
                }

                OutlinedButton(
                    enabled = !busy,
                    onClick = { onDryRun(employee) },
                ) {
                    Text(localizedUiText("Проверить", "Тексеру", "Check", "Kontrol"))
                }

                // The Charge button exists only for status READY; employees in any other status
                // can still be dry-run through Check.
                if (employee.status == "READY") {
                    Button(
                        enabled = !busy,
                        onClick = { onCharge(employee) },
                    ) {
                        Text(localizedUiText("Списать", "Есептен шығару", "Charge", "Tahsil et"))
                    }
                }
            }
        }
    }
}

/**
 * Shared card wrapper: full width, flat, theme card color, 16 dp padding, with children stacked 10
 * dp apart through the ColumnScope receiver.
 */
@Composable
internal fun BillingPanelCard(content: @Composable ColumnScope.() -> Unit) {
    val colors = optioColors()
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = colors.card),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            content()
        }
    }
}

/**
 * Tile with the value above its title; it has no fixed width, so tiles size to their text and
 * FlowRow wraps them onto new lines.
 */
@Composable
internal fun BillingMetric(title: String, value: String, colors: OptioThemeColors) {
    Column(
        modifier = Modifier
            .background(colors.cardStrong)
            .padding(horizontal = 12.dp, vertical = 9.dp),
    ) {
        Text(
            value,
            color = colors.textPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            title,
            color = colors.textMuted,
            fontSize = 10.sp,
        )
    }
}

/**
 * Full-width strip whose text color is fixed and does not follow the theme; it is the same color
 * billingStatusColor uses for ATTENTION.
 */
@Composable
internal fun BillingWarning(text: String, colors: OptioThemeColors) {
    Text(
        text,
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.cardStrong)
            .padding(10.dp),
        color = Color(0xFFFFB547),
        fontSize = 11.sp,
    )
}

/**
 * Matching is exact and case-sensitive, so "ready" or any unlisted status gets the default color;
 * READY and CHARGED share one color.
 */
private fun billingStatusColor(status: String): Color {
    return when (status) {
        "READY", "CHARGED" -> Color(0xFF31D17C)
        "ATTENTION" -> Color(0xFFFFB547)
        else -> Color(0xFF91A4BC)
    }
}

/**
 * Builds the key from branch, user and billing date only: branch b1, user u7 and billing date D
 * give "daily-access:b1:u7:D". Two confirmations for the same triple send the same key, while a
 * different billing date gives a new one.
 */
internal fun billingIdempotencyKey(
    branchId: String,
    employee: BillingEmployeeDiagnosticDto,
): String = "daily-access:$branchId:${employee.userId}:${employee.billingDate}"

/**
 * Dry runs get a localized prefix around code and reason; real charges show only "code — reason",
 * so reason code X with reason Y yields "X — Y".
 */
internal fun BillingChargeRunResultDto.toUiMessage(): String {
    return if (dryRun) {
        localizedUiText(
            "Проверка без списания: {code} — {reason}",
            "Есептен шығармай тексеру: {code} — {reason}",
            "Dry run: {code} — {reason}",
            "Tahsilatsız deneme: {code} — {reason}",
            "code" to reasonCode,
            "reason" to reason,
        )
    } else {
        "$reasonCode — $reason"
    }
}

/**
 * Converts epoch milliseconds into the device's current time zone, so the same entry can show
 * different times on devices in different zones.
 */
internal fun billingDateTime(value: Long): String {
    val dateTime = Instant.fromEpochMilliseconds(value)
        .toLocalDateTime(TimeZone.currentSystemDefault())
    // Date in LocalDate's ISO text, then hours and minutes padded to two digits, so 9 hours 5
    // minutes prints as "09:05".
    return "${dateTime.date} ${dateTime.hour.toString().padStart(2, '0')}:${
        dateTime.minute.toString().padStart(2, '0')
    }"
}
