/*
 * Shows a DMS button that opens DmsPanel, and ties the panel's lifetime to the current session and
 * the bootstrap context generation. When either of these changes, the open flag resets to false,
 * so the panel closes. Nothing is rendered while there is no session or while a branch switch is
 * in progress.
 */
package kz.torvelia.core.main_utils.dms

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kz.torvelia.core.isDesktop
import kz.torvelia.core.dms.DmsDashboard
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.Card
import kz.torvelia.core.dms.DmsConsolidation
import androidx.compose.material3.Button
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kz.torvelia.core.dms.DmsAction
import kz.torvelia.core.dms.DmsCommand
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Checkbox
import androidx.compose.ui.Alignment
import kz.torvelia.core.dms.DmsMapping
import kz.torvelia.core.dms.DmsOption
import kz.torvelia.core.dms.DmsPartner
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import kotlin.math.roundToLong
import androidx.compose.runtime.MutableState

/**
 * DMS панелін ашатын батырма. Сессия жоқ болса немесе филиал ауысып жатса, ештеңе көрсетілмейді.
 */
@Composable
fun DmsEntry() {
    // Remembered without keys, so every recomposition and every panel opening reuses one api
    // instance.
    val api = remember { OptioOperationsApi() }
    val session by OptioCoreSessionStore.snapshot.collectAsState()
    val context by OperationsBootstrapCache.state.collectAsState()
    // Сессия немесе контекст ұрпағы ауысқанда панель жабылады.
    var open by remember(session, context.generation) { mutableStateOf(false) }
    if (session == null || context.isBranchSwitching) return

    TextButton(onClick = { open = true }) {
        Icon(Icons.Filled.Inventory2, null, Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text("DMS")
    }

    if (open) {
        // Keying on the same values as the open flag means a panel shown after a session or
        // generation change starts with fresh remembered state instead of reusing the previous
        // panel's.
        key(session, context.generation) {
            DmsPanel(api = api, close = { open = false })
        }
    }
}

/*
 * Shows the DMS dashboard in a wide dialog. The dashboard, period, error text and loading flag are
 * kept as remembered Compose state. The dashboard is fetched once, when the panel first enters
 * composition through dmsPanelLoad, and every value is handed to DmsPanelContent for drawing.
 */
@Composable
fun DmsPanel(api: OptioOperationsApi, close: () -> Unit) {
    val scope = rememberCoroutineScope()
    val desktop = isDesktop()
    // Null until the first successful load. A later failure leaves the last good dashboard in
    // place, because only the success branch writes it.
    val data = remember { mutableStateOf<DmsDashboard?>(null) }
    val period = remember { mutableStateOf("") }
    val focusPartnerId = remember { mutableStateOf<String?>(null) }
    val selectedRegion = remember { mutableStateOf<String?>(null) }
    val networkOpen = remember { mutableStateOf(false) }
    val networkInviteCode = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(false) }

    // The Unit key runs the load once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) { dmsPanelLoad(api, data, loading, period, error) }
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
                colors = colorScheme,
                data = data,
                error = error,
                loading = loading,
                period = period,
                network = networkOpen,
                partnerId = focusPartnerId,
                inviteCode = networkInviteCode,
                selectedRegion = selectedRegion
            )()
        }
    }
}

/*
 * Shows consolidated DMS totals as a wrapping grid of cards, each pairing a Russian label with a
 * formatted value taken from DmsConsolidation.
 */
/**
 * The primary-sales card appears only when manufacturer is true, and the regional plan card only
 * when targetTenge is non-null, so three to five cards render.
 */
@Composable
internal fun DmsTotals(totals: DmsConsolidation, manufacturer: Boolean) {
    // Cards wrap onto a new row when the width runs out.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(9.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Rows that don't apply are null and get dropped.
        listOfNotNull(
            "Партнёры с публикацией" to "${totals.reportingPartners} / ${totals.activePartners}",
            "Первичные продажи".takeIf { manufacturer }?.let { it to dmsMoney(totals.primaryTenge) },
            "Вторичный оборот" to dmsMoney(totals.secondaryTenge),
            "Сопоставимый денежный факт" to "${totals.comparableRevenuePartners} / ${totals.activePartners}",
            totals.targetTenge?.let { "План региона" to "${dmsMoney(it)} · ${totals.attainmentPercent.dmsPercent()}" },
        ).forEach { (label, value) ->
            Card {
                // Card content lays out as a column, so the label stacks above its value.
                Text(text = label)
                Text(text = value)
            }
        }
    }
}

/*
 * Renders a DMS network form chosen by report.module: the manufacturer branch collects a buyer,
 * region and territory and submits an INVITE command, while every other module gets one code field
 * that submits ACCEPT. Form values live in remembered Compose state, and nothing is sent until a
 * button calls submit. While busy is true, both buttons stay disabled.
 */
// Network editor: a manufacturer invites a distributor; any other module
// joins a manufacturer with an invitation code.
@Composable
internal fun DmsNetworkEditor(
    api: OptioOperationsApi,
    report: DmsDashboard,
    busy: Boolean,
    submit: (DmsAction, DmsCommand) -> Unit,
    error: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    if (report.module == "MANUFACTURER") {
        val query = remember { mutableStateOf("") }
        // Keyed on report.buyers, so a new report throws away any list built by a search and
        // starts again from the report's own buyers.
        val buyers = remember(report.buyers) { mutableStateOf(report.buyers) }
        val buyer = remember { mutableStateOf<String?>(null) }
        val region = remember { mutableStateOf("") }
        val territory = remember { mutableStateOf("") }
        DmsTitle("Пригласить дистрибьютора")
        DmsField(query.value, "Контрагент с БИН") { query.value = it }
        // The lookup runs in the composition's coroutine scope, so leaving the screen cancels it;
        // it gets the query and buyers state holders plus the error callback.
        TextButton({ scope.launch { inviteBuyer(api, report, query, buyers, error) } }) { Text("Найти через ДАЛА/ASTANA API") }
        DmsOptions(buyers.value, buyer.value) { buyer.value = it }
        DmsField(region.value, "Регион") { region.value = it }
        DmsField(territory.value, "Территория") { territory.value = it }
        Button(
            { submit(DmsAction.INVITE, DmsCommand(buyerId = buyer.value, region = region.value, territory = territory.value)) },
            enabled = buyer.value != null && region.value.isNotBlank() && territory.value.isNotBlank() && !busy,
        ) { Text("Создать приглашение") }
        return
    }
    val code = remember { mutableStateOf("") }
    DmsTitle("Подключиться к производителю")
    DmsField(code.value, "Код приглашения") { onCodeChange(code, it) }
    // onCodeChange trims the entry and keeps at most 36 characters; a shorter entry, including an
    // empty one, keeps the button disabled.
    Button({ submit(DmsAction.ACCEPT, DmsCommand(code = code.value)) }, enabled = code.value.length == 36 && !busy) { Text("Принять приглашение") }
}

/*
 * Renders the editor for one DMS partner and switches between a manufacturer layout and a
 * distributor layout based on the report module. Every change leaves through submit as a DmsAction
 * paired with a DmsCommand that always carries the partner id plus fields for that action. The one
 * direct backend call is the catalog search, which runs on the composition's coroutine scope and
 * hands failures to error. Edit state is held in remember blocks, and mutating buttons are
 * disabled while busy is true.
 */
/**
 * Scope ids mapped to their labels. linkedMapOf keeps insertion order, so the checkboxes always
 * render as stock, secondary, presence, and these ids are what SCOPES submits.
 */
private val sharingLabels = linkedMapOf(
    "stock" to "Остатки на полке",
    "secondary" to "Вторичные продажи и оборот",
    "presence" to "Присутствие в торговых точках",
)

// Partner card: territory and plan for manufacturers, shared aggregates and publishing for
// distributors, then the published figures, catalog mappings and product offers.
@Composable
internal fun DmsPartnerEditor(
    api: OptioOperationsApi,
    report: DmsDashboard,
    partner: DmsPartner,
    busy: Boolean,
    submit: (DmsAction, DmsCommand) -> Unit,
    error: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Any module value other than "MANUFACTURER" gets the distributor branches, including
    // publishing, confirming mappings and offering products.
    val manufacturer = report.module == "MANUFACTURER"
    // Reset to false after the revoke is submitted, so the next revoke again needs two presses.
    var confirmRevoke by remember { mutableStateOf(false) }

    Text(partner.name, style = MaterialTheme.typography.titleMedium)
    Text("${partner.region} · ${partner.territory} · ${dmsStatus(partner.status)}")
    if (partner.status in setOf("ACTIVE", "PENDING")) {
        TextButton(
            onClick = {
                // First press asks for confirmation, the second one revokes the access.
                if (confirmRevoke) {
                    submit(DmsAction.REVOKE, DmsCommand(partnerId = partner.id))
                    confirmRevoke = false
                } else {
                    confirmRevoke = true
                }
            },
            enabled = !busy,
        ) { Text(if (confirmRevoke) "Подтвердить отзыв доступа" else "Отозвать доступ") }
    }
    // Only ACTIVE partners get the sections below. A PENDING partner stops here after the header
    // and the revoke button.
    if (partner.status != "ACTIVE") return

    if (manufacturer) {
        // remember has no keys, so these fields are seeded from partner once and then keep the
        // user's edits across recompositions.
        var region by remember { mutableStateOf(partner.region) }
        var territory by remember { mutableStateOf(partner.territory) }
        // A null targetTenge starts as an empty field, which keeps the plan button disabled.
        var target by remember { mutableStateOf(partner.targetTenge?.toString().orEmpty()) }
        DmsTitle("Территория и план")
        DmsField(region, "Регион") { region = it }
        DmsField(territory, "Территория") { territory = it }
        TextButton(
            onClick = {
                submit(
                    DmsAction.COVERAGE,
                    DmsCommand(partnerId = partner.id, region = region, territory = territory),
                )
            },
            enabled = !busy && region.isNotBlank() && territory.isNotBlank(),
        ) { Text("Сохранить территорию") }
        DmsField(target, "План вторичных продаж, ₸") { target = it }
        // Enabled only when target parses as a Long above zero. For example, "150000" enables it,
        // while "0", "-5", "1,5" or blank disable it, so a press never sends a null target.
        TextButton(
            onClick = {
                submit(
                    DmsAction.PARTNER_PLAN,
                    DmsCommand(
                        partnerId = partner.id,
                        month = report.month,
                        targetTenge = target.toLongOrNull(),
                    ),
                )
            },
            enabled = !busy && (target.toLongOrNull() ?: 0L) > 0L,
        ) { Text("Сохранить план") }
    } else {
        // A local selection seeded from the saved scopes. Toggling adds or removes an id, and the
        // set keeps duplicates out.
        var scopes by remember { mutableStateOf(partner.scopes.toSet()) }
        DmsTitle("Передаваемые агрегаты")
        sharingLabels.forEach { (id, label) ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(
                    checked = id in scopes,
                    onCheckedChange = { checked -> scopes = if (checked) scopes + id else scopes - id },
                )
                Text(label)
            }
        }
        Text("Изменение доступа отзывает прежние публикации.")
        TextButton(
            onClick = { submit(DmsAction.SCOPES, DmsCommand(partnerId = partner.id, scopes = scopes.toList())) },
            enabled = !busy,
        ) { Text("Сохранить доступ") }
        // The gate reads partner.scopes, the saved scopes, not the local checkbox set, so unsaved
        // ticks cannot enable publishing. At least one approved mapping is also required.
        Button(
            onClick = {
                submit(
                    DmsAction.PUBLISH,
                    DmsCommand(partnerId = partner.id, month = report.month),
                )
            },
            enabled = !busy && partner.scopes.isNotEmpty() && partner.mappings.any(DmsMapping::approved),
        ) { Text("Опубликовать") }
    }

    // Copied into a local val so the null check smart-casts publication for the block below.
    val publication = partner.publication
    if (publication != null) {
        DmsTitle("Публикация по ${publication.coveredThrough}")
        publication.stockAsOf?.let { Text("Остатки на $it") }
        publication.products.forEach { product ->
            val mapping = partner.mappings.firstOrNull { it.id == product.mappingId }
            Text(
                "${mapping?.manufacturerName.orEmpty()} · Продано ${product.secondaryUnits ?: "—"} · " +
                    "Остаток ${product.stockUnits ?: "—"}",
            )
            product.secondaryTenge?.let { Text("Оборот · ${dmsMoney(it)}") }
            // The shelf-presence line appears only when checkedOutlets is present, and
            // presentOutlets is printed as given.
            product.checkedOutlets?.let {
                Text("На полке в ${product.presentOutlets} из $it проверенных точек")
            }
        }
    }
    DmsTitle("Сопоставление каталогов")
    partner.mappings.forEach { mapping ->
        Text("${mapping.manufacturerName} → ${mapping.distributorName}")
        Text(if (mapping.approved) "Подтверждено" else "Ожидает подтверждения")
        Row {
            // Only distributors can confirm an unapproved mapping, while both sides can remove any
            // mapping.
            if (!manufacturer && !mapping.approved) {
                TextButton(
                    onClick = {
                        submit(
                            DmsAction.CONFIRM,
                            DmsCommand(partnerId = partner.id, mappingId = mapping.id),
                        )
                    },
                    enabled = !busy,
                ) { Text("Подтвердить") }
            }
            TextButton(
                onClick = {
                    submit(
                        DmsAction.UNMAP,
                        DmsCommand(partnerId = partner.id, mappingId = mapping.id),
                    )
                },
                enabled = !busy,
            ) { Text("Удалить сопоставление") }
        }
    }

    // Search state. A successful search replaces catalog, and a failed one leaves the previous
    // results in place. The search button ignores busy.
    var query by remember { mutableStateOf("") }
    var catalog by remember { mutableStateOf<List<DmsOption>>(emptyList()) }
    var own by remember { mutableStateOf<String?>(null) }
    var other by remember { mutableStateOf<String?>(null) }
    DmsField(query, "Найти товар в своём каталоге") { query = it }
    TextButton(
        onClick = {
            scope.launch {
                try {
                    catalog = api.searchDmsCatalog(query)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // A missing exception message reaches error as an empty string.
                    error(e.message.orEmpty())
                }
            }
        },
    ) { Text("Найти") }
    // own is picked from the search results. other is picked from the distributor's offers and
    // exists only on the manufacturer side.
    DmsOptions(catalog, own, { own = it })
    if (manufacturer) {
        Text("Товары, предложенные дистрибьютором")
        DmsOptions(partner.offers, other, { other = it })
    }
    // A manufacturer sends MAP with both product ids. A distributor sends OFFER with only own set,
    // because other is never chosen on that side and stays null.
    Button(
        onClick = {
            submit(
                if (manufacturer) DmsAction.MAP else DmsAction.OFFER,
                DmsCommand(partnerId = partner.id, productId = own, offeredProductId = other),
            )
        },
        enabled = !busy && own != null && (!manufacturer || other != null),
    ) { Text(if (manufacturer) "Предложить сопоставление" else "Предложить товар") }
    // Each distributor offer gets a withdraw button, and the offer id travels as ownProductId.
    if (!manufacturer) {
        partner.offers.forEach { offer ->
            TextButton(
                onClick = {
                    submit(
                        DmsAction.WITHDRAW,
                        DmsCommand(partnerId = partner.id, productId = offer.id),
                    )
                },
                enabled = !busy,
            ) { Text("Отозвать · ${offer.name}") }
        }
    }
}

/*
 * Renders the per-region monthly plan editor for the DMS dashboard, plus shared DMS widgets and
 * formatters. DmsRegionPlans walks report.regions, keeps one editable target per region and sends
 * a REGION_PLAN command through the caller's submit callback, using the region name as its id. The
 * busy flag disables every submit button. The title, text field and option chips are thin Compose
 * wrappers. The formatters turn status codes, tenge amounts and percentages into display text, and
 * show a dash for null.
 */
@Composable
internal fun DmsRegionPlans(
    report: DmsDashboard,
    busy: Boolean,
    submit: (DmsAction, DmsCommand) -> Unit,
) {
    if (report.regions.isEmpty()) return
    DmsTitle("Планы по регионам")
    report.regions.forEach { scope ->
        // Keyed so the edited target follows its region when the list changes
        key(scope.name, scope.totals.targetTenge) {
            // Because the server target is part of the key, a new target from the report discards
            // any unsent edit and reseeds the field; a null target seeds an empty field.
            val target = remember { mutableStateOf(scope.totals.targetTenge?.toString().orEmpty()) }
            Text("${scope.name} · ${scope.totals.attainmentPercent.dmsPercent()}")
            DmsField(target.value, "Месячная цель, ₸") { target.value = it }
            TextButton(
                {
                    submit(
                        DmsAction.REGION_PLAN,
                        DmsCommand(
                            region = scope.name,
                            month = report.month,
                            targetTenge = target.value.toLongOrNull(),
                        ),
                    )
                },
                enabled = !busy && (target.value.toLongOrNull() ?: 0L) > 0L,
            ) { DmsButtonLabel() }
        }
    }
}

@Composable
internal fun DmsOptions(
    items: List<DmsOption>,
    selected: String?,
    pick: (String) -> Unit,
) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items.forEach { item ->
            FilterChip(
                selected = selected == item.id,
                onClick = { pick(item.id) },
                label = { DmsOptionLabel(item) },
            )
        }
    }
}

@Composable
internal fun DmsOptionLabel(item: DmsOption) {
    Text(item.name)
}

@Composable
internal fun DmsButtonLabel() {
    Text("Сохранить план")
}

/**
 * One active partner in the summary: name, place, status, plan attainment and rank. On desktop a
 * button opens the partner's editor in the partners view.
 */
@Composable
internal fun partnerCard(
    partner: DmsPartner,
    desktop: Boolean,
    colors: androidx.compose.material3.ColorScheme,
    network: MutableState<Boolean>,
    partnerId: MutableState<String?>,
) {
    Text(partner.name, style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp))
    Text(
        listOfNotNull("${partner.region} · ${partner.territory}", dmsStatus(partner.status), partner.attainmentPercent?.let { "План ${it.dmsPercent()}" }, partner.rank?.let { "№$it" }).joinToString(" · "),
        color = colors.onSurfaceVariant,
        modifier = Modifier.padding(horizontal = 12.dp),
    )
    if (desktop) {
        TextButton(onClick = {
            writeNetwork(network, true)
            writePartnerId(partnerId, partner.id)
        }) { Text("Открыть") }
    }
}

/** Ranked partners first by rank, then by plan attainment (highest first), then by name. */
internal fun partnerComparator(): Comparator<DmsPartner> =
    compareBy<DmsPartner, Int?>(nullsLast()) { it.rank }
        .thenByDescending { it.attainmentPercent ?: -1.0 }
        .thenBy { it.name }

/**
 * Looks the typed text up among the buyers the backend offers (distributors registered with a
 * BIN); an empty field or no match is reported through error, a match replaces the buyer list.
 */
internal suspend fun inviteBuyer(
    api: OptioOperationsApi,
    report: DmsDashboard,
    query: MutableState<String>,
    buyers: MutableState<List<DmsOption>>,
    error: (String) -> Unit,
) {
    val text = readQuery(query).trim()
    if (text.isEmpty()) {
        error("Введите БИН или название контрагента")
        return
    }
    val candidates = api.dmsDashboard(report.month).getOrNull()?.buyers ?: report.buyers
    val found = candidates.filter { it.name.contains(text, ignoreCase = true) }
    if (found.isEmpty()) error("Контрагент «$text» не найден") else writeBuyers(buyers, found)
}

@Composable
internal fun DmsField(
    value: String,
    label: String,
    change: (String) -> Unit,
) {
    OutlinedTextField(
        value = value,
        onValueChange = change,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
    )
}

@Composable
internal fun DmsTitle(label: String) {
    HorizontalDivider()
    Text(label, style = MaterialTheme.typography.titleMedium)
}

/**
 * Status codes not listed here are shown unchanged.
 */
internal fun dmsStatus(value: String): String = when (value) {
    "ACTIVE" -> "Активно"
    "PENDING" -> "Ожидает партнёра"
    "REVOKED" -> "Доступ отозван"
    "EXPIRED" -> "Приглашение истекло"
    else -> value
}

internal fun dmsMoney(value: Long?): String = value?.let { "$it ₸" } ?: "—"

/**
 * Rounds to one decimal place: 12.345 becomes 123.45, rounds to 123, divides back to 12.3 and
 * displays as "12.3%".
 */
internal fun Double?.dmsPercent(): String =
    this?.let { "${(it * 10).roundToLong() / 10.0}%" } ?: "—"

/*
 * Each editor field lives in a Compose MutableState that the caller owns and passes in. The change
 * callbacks normalise raw input and hand it to a matching write helper, and the read helpers
 * return the current value. Free-text fields are capped at 100 characters, the code at 36 after
 * trimming, and numeric targets at 15 digits, while buyer and product selections are stored as
 * given. The revoke path keeps a boolean between clicks, and the sharing toggle keeps linked ids
 * in step inside one set.
 */
// State readers and writers and the input callbacks for the network, partner and region editors.

private fun writeBuyers(buyers: MutableState<List<DmsOption>>, value: List<DmsOption>) {
    // Replaces the whole list in one assignment, so observers see a single change rather than
    // per-item edits.
    buyers.value = value
}

private fun readBuyer(buyer: MutableState<String>): String =
    buyer.value

private fun writeBuyer(buyer: MutableState<String>, value: String) {
    buyer.value = value
}

private fun readRegion(region: MutableState<String>): String =
    region.value

private fun writeRegion(region: MutableState<String>, value: String) {
    region.value = value
}

private fun readTerritory(territory: MutableState<String>): String =
    territory.value

private fun writeTerritory(territory: MutableState<String>, value: String) {
    territory.value = value
}

private fun onNetworkQueryChange(query: MutableState<String>, it: String) {
    // take(100) silently cuts longer pasted text instead of rejecting it.
    writeQuery(query, it.take(100))
}

private fun onBuyerChange(buyer: MutableState<String>, it: String) {
    // The buyer value is stored untrimmed and uncapped, unlike the free-text fields.
    writeBuyer(buyer, it)
}

private fun onRegionChange(region: MutableState<String>, it: String) {
    writeRegion(region, it.take(100))
}

private fun onTerritoryChange(territory: MutableState<String>, it: String) {
    writeTerritory(territory, it.take(100))
}

private fun readCode(code: MutableState<String>): String =
    code.value

private fun writeCode(code: MutableState<String>, value: String) {
    code.value = value
}

private fun onCodeChange(code: MutableState<String>, it: String) {
    // Trimming happens before the cap so surrounding spaces do not use up the 36 characters; for
    // example "  ab12  " is stored as "ab12".
    writeCode(code, it.trim().take(36))
}

private fun readRevoke(revoke: MutableState<Boolean>): Boolean =
    revoke.value

private fun writeRevoke(revoke: MutableState<Boolean>, value: Boolean) {
    revoke.value = value
}

// The first click only asks for confirmation; the second one submits the revoke.
private fun onRevokeClick(
    submit: (DmsAction, DmsCommand) -> Unit,
    partner: DmsPartner,
    revoke: MutableState<Boolean>
) {
    // This function only ever sets the flag to true, so every click after the first calls submit
    // with the partner id.
    if (readRevoke(revoke)) {
        submit(DmsAction.REVOKE, DmsCommand(partner.id))
    } else {
        writeRevoke(revoke, true)
    }
}

private fun readPartnerRegion(region: MutableState<String>): String =
    region.value

private fun writePartnerRegion(region: MutableState<String>, value: String) {
    region.value = value
}

private fun readPartnerTerritory(territory: MutableState<String>): String =
    territory.value

private fun writePartnerTerritory(territory: MutableState<String>, value: String) {
    territory.value = value
}

private fun readTarget(target: MutableState<String>): String =
    target.value

private fun writeTarget(target: MutableState<String>, value: String) {
    target.value = value
}

private fun onPartnerRegionChange(region: MutableState<String>, it: String) {
    writePartnerRegion(region, it.take(100))
}

private fun onPartnerTerritoryChange(territory: MutableState<String>, it: String) {
    writePartnerTerritory(territory, it.take(100))
}

// Keeps digits only.
private fun onTargetChange(target: MutableState<String>, it: String) {
    // Filtering runs before take, so the 15 limit counts digits only; for example "8 (701) 23"
    // becomes "870123".
    writeTarget(target, it.filter { c -> c.isDigit() }.take(15))
}

// ─── Sharing step ────────────────────────────────────────────────────────────

private fun readSharing(sharing: MutableState<Set<String>>): Set<String> =
    sharing.value

private fun writeSharing(sharing: MutableState<Set<String>>, value: Set<String>) {
    sharing.value = value
}

// Enabling REVENUE also enables SECONDARY; disabling SECONDARY also disables REVENUE.
private fun onSharingToggle(id: String, sharing: MutableState<Set<String>>, enabled: Boolean) {
    // Tracing it: enabling REVENUE on an empty set gives {REVENUE, SECONDARY}, and disabling
    // SECONDARY on {REVENUE, SECONDARY, X} gives {X}. Disabling REVENUE leaves SECONDARY, and
    // enabling SECONDARY does not add REVENUE. Set semantics make repeated enables or disables
    // no-ops.
    writeSharing(
        sharing,
        if (enabled) readSharing(sharing) + id + (if (id == "REVENUE") setOf("SECONDARY") else emptySet())
        else readSharing(sharing) - id - (if (id == "SECONDARY") setOf("REVENUE") else emptySet())
    )
}

private fun readPartnerQuery(query: MutableState<String>): String =
    query.value

private fun writePartnerQuery(query: MutableState<String>, value: String) {
    query.value = value
}

private fun readCatalog(catalog: MutableState<List<DmsOption>>): List<DmsOption> =
    catalog.value

private fun writeCatalog(catalog: MutableState<List<DmsOption>>, value: List<DmsOption>) {
    // The catalog is replaced wholesale; readCatalog returns whatever list was last written.
    catalog.value = value
}

private fun readOwnProduct(ownProduct: MutableState<String>): String =
    ownProduct.value

private fun writeOwnProduct(ownProduct: MutableState<String>, value: String) {
    ownProduct.value = value
}

private fun readPartnerProduct(partnerProduct: MutableState<String>): String =
    partnerProduct.value

private fun writePartnerProduct(partnerProduct: MutableState<String>, value: String) {
    partnerProduct.value = value
}

private fun onPartnerQueryChange(query: MutableState<String>, it: String) {
    // The partner search text gets the same 100-character cap as the network query.
    writePartnerQuery(query, it.take(100))
}

private fun onOwnProductChange(ownProduct: MutableState<String>, it: String) {
    // Product selections are stored exactly as received, with no trim or length cap.
    writeOwnProduct(ownProduct, it)
}

private fun onPartnerProductChange(partnerProduct: MutableState<String>, it: String) {
    writePartnerProduct(partnerProduct, it)
}

private fun readPlanTarget(target: MutableState<String>): String =
    target.value

private fun writePlanTarget(target: MutableState<String>, value: String) {
    target.value = value
}

// Keeps digits only.
private fun onPlanTargetChange(target: MutableState<String>, it: String) {
    // Same digit filter and 15-digit cap as onTargetChange, but it writes the plan target state
    // instead.
    writePlanTarget(target, it.filter { c -> c.isDigit() }.take(15))
}
