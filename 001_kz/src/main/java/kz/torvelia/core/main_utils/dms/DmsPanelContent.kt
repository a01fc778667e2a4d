/*
 * Renders a scrollable panel for a distributor network from a DmsDashboard report. It switches
 * between three views: a summary, a partner list with a network editor, and a single-partner
 * editor. All view state lives in MutableState objects supplied by the caller. The panel reads
 * them during composition and writes them from click handlers, so any change triggers
 * recomposition. Network work is launched on the given CoroutineScope through helper actions that
 * receive the same data, loading, error, period and invite states. When there is no report, the
 * panel shows either a loading message or a retry button.
 */
package kz.torvelia.core.main_utils.dms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.dms.DmsDashboard
import kz.torvelia.core.operations.OptioOperationsApi

/**
 * Keeps no state of its own. Every mutable field belongs to the caller and is shared with the
 * helper actions, so two instances built from the same states show the same selection. The desktop
 * flag gates every editing control: without it only the summary view renders, with at most eight
 * partner cards.
 */
class DmsPanelContent(
    private val scope: CoroutineScope,
    private val api: OptioOperationsApi,
    private val desktop: Boolean,
    private val close: () -> Unit,
    private val colors: ColorScheme,
    private val data: MutableState<DmsDashboard?>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val period: MutableState<String>,
    private val network: MutableState<Boolean>,
    private val partnerId: MutableState<String?>,
    private val inviteCode: MutableState<String?>,
    private val selectedRegion: MutableState<String?>,
) {
    /**
     * Must be called from composition. Reading the MutableState values here subscribes the panel
     * to their changes.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // The weight gives the title column all free width in the row, which keeps the
                // close button at the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "Optio Enterprise",
                        color = colors.primary,
                        style = MaterialTheme.typography.labelLarge,
                    )
                    Text(
                        text = "Сеть дистрибьюторов",
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleLarge,
                    )
                }
                TextButton(onClick = close) { Text("Закрыть") }
            }

            // Data and error are read once per composition, so every branch below sees the same
            // report and message.
            val report = data.value
            val failure = error.value
            // The error is drawn above the report rather than in place of it, so after a failed
            // refresh the previous data stays visible.
            if (failure != null) Text(failure, color = colors.error)
            if (report != null) {
                // Height is capped at 680dp on desktop and 520dp otherwise, with vertical
                // scrolling, so a long partner list never grows the panel past that limit.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = if (desktop) 680.dp else 520.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // take(7) keeps only the first seven characters of month, so a value shaped
                    // like YYYY-MM-DD is shown as YYYY-MM.
                    Text(
                        "Период ${report.month.take(7)} · по ${report.through}",
                        color = colors.onSurfaceVariant,
                    )
                    if (desktop) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            OutlinedTextField(
                                value = readPeriod(period),
                                onValueChange = { writePeriod(period, it.take(7)) },
                                modifier = Modifier.weight(1f),
                                label = { Text("Период") },
                                singleLine = true,
                            )
                            // Enabled only when nothing is loading and the text is four digits, a
                            // dash, then two digits. The click launches the refresh with the
                            // shared states.
                            TextButton(
                                enabled = !loading.value && readPeriod(period).matches(Regex("\\d{4}-\\d{2}")),
                                onClick = { scope.launch { dmsPanelLoad(api, data, loading, period, error, readPeriod(period)) } },
                            ) { Text("Обновить") }
                            // Both view chips clear partnerId, so switching views always lands on
                            // the list and never on a stale editor.
                            FilterChip(
                                selected = !readNetwork(network),
                                onClick = {
                                    writeNetwork(network, false)
                                    writePartnerId(partnerId, null)
                                },
                                label = { Text("Сводка") },
                            )
                            FilterChip(
                                selected = readNetwork(network),
                                onClick = {
                                    writeNetwork(network, true)
                                    writePartnerId(partnerId, null)
                                },
                                label = { Text("Партнёры") },
                            )
                        }
                    }

                    // Null when partnerId is null or names a partner that is no longer in the
                    // report, for example after a reload. In that case the list branch is shown
                    // instead of the editor.
                    val selectedPartner = report.partners.firstOrNull { it.id == readPartnerId(partnerId) }
                    if (desktop && readNetwork(network) && selectedPartner != null) {
                        TextButton(onClick = { writePartnerId(partnerId, null) }) { Text("← К списку дистрибьюторов") }
                        // Keyed on the id and the editable fields. When any of them changes, such
                        // as after a save reloads data, the editor's remembered state is dropped
                        // and rebuilt from the new values.
                        key(
                            selectedPartner.id,
                            selectedPartner.scopes,
                            selectedPartner.region,
                            selectedPartner.territory,
                            selectedPartner.targetTenge,
                        ) {
                            // The save action is built again on each composition around the same
                            // shared states, so it always writes to the current data, loading and
                            // error.
                            DmsPartnerEditor(
                                api = api,
                                report = report,
                                partner = selectedPartner,
                                busy = loading.value,
                                submit = dmsPanelAction(scope, loading, api, inviteCode, data, period, error),
                                error = { error.value = it },
                            )
                        }
                    } else if (desktop && readNetwork(network)) {
                        // Lists every partner, invited ones included, each labelled by status.
                        // Clicking a partner selects it, which moves the panel to the editor
                        // branch on the next composition.
                        for (partner in report.partners) {
                            TextButton(
                                onClick = { writePartnerId(partnerId, partner.id) },
                                content = {
                                    val prefix = if (partner.status == "PENDING") "Приглашен" else "Дистрибьютор"
                                    Text("$prefix · ${partner.name}")
                                },
                            )
                        }
                        DmsNetworkEditor(
                            api = api,
                            report = report,
                            busy = loading.value,
                            submit = dmsPanelAction(scope, loading, api, inviteCode, data, period, error),
                            error = { error.value = it },
                        )
                        // The invite code appears only once it has been set. It is wrapped for
                        // text selection so it can be copied.
                        readInviteCode(inviteCode)?.let { code ->
                            SelectionContainer {
                                Text("Код приглашения · $code", fontWeight = FontWeight.Bold)
                            }
                        }
                    } else {
                        // Region chips appear only on desktop and only when the report has
                        // regions. A null selection means all regions.
                        if (desktop && report.regions.isNotEmpty()) {
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                FilterChip(
                                    selected = readSelectedRegion(selectedRegion) == null,
                                    onClick = { writeSelectedRegion(selectedRegion, null) },
                                    label = { Text("Все регионы") },
                                )
                                for (region in report.regions) {
                                    FilterChip(
                                        selected = readSelectedRegion(selectedRegion) == region.name,
                                        onClick = { writeSelectedRegion(selectedRegion, region.name) },
                                        label = { Text(region.name) },
                                    )
                                }
                            }
                        }
                        // A selected region that is missing from the report shows no totals
                        val totals = if (readSelectedRegion(selectedRegion) != null) {
                            report.regions.firstOrNull { it.name == readSelectedRegion(selectedRegion) }?.totals
                        } else {
                            report.summary
                        }
                        // The second argument is true only when the report module is MANUFACTURER.
                        if (totals != null) DmsTotals(totals, report.module == "MANUFACTURER")
                        // Only ACTIVE partners are kept. The region filter compares the selected
                        // name with the partner's region by exact equality.
                        val rows = report.partners.filter { partner ->
                            partner.status == "ACTIVE" &&
                                (readSelectedRegion(selectedRegion) == null || readSelectedRegion(selectedRegion) == partner.region)
                        }
                        if (rows.isEmpty()) Text("Активных партнёров пока нет.")
                        // Rows are sorted with partnerComparator. Off desktop only the first eight
                        // are shown, so twelve active partners yield eight cards; on desktop all
                        // rows are shown.
                        for (partner in rows.sortedWith(partnerComparator())
                            .take(if (desktop) rows.size else 8)
                        ) {
                            Card(modifier = Modifier.fillMaxWidth()) {
                                // network and partnerId are passed into the card so that it can
                                // switch the panel to the partner view.
                                partnerCard(partner, desktop, colors, network, partnerId)
                            }
                        }
                        // Region plans and insights exist only on desktop for MANUFACTURER
                        // reports.
                        if (desktop && report.module == "MANUFACTURER") {
                            DmsRegionPlans(
                                report,
                                loading.value,
                                dmsPanelAction(scope, loading, api, inviteCode, data, period, error),
                            )
                            // Insights are filtered by comparing the selected region with each
                            // insight's title. An insight therefore shows under a region only when
                            // its title equals that region's name, and every insight shows when no
                            // region is selected.
                            for (insight in report.insights.filter { item ->
                                readSelectedRegion(selectedRegion) == null || readSelectedRegion(selectedRegion) == item.title
                            }) {
                                DmsTitle("Optio Intelligence · ${insight.title}")
                                Text(insight.reason)
                                Text("${insight.periodFrom} — ${insight.periodTo}", color = colors.onSurfaceVariant)
                            }
                        }
                    }
                }
            } else if (loading.value) {
                // Reached only when there is no report and a load is in progress.
                Text("Загружаем сводку…")
            } else {
                // With no report and nothing loading, the retry button launches loadSummary using
                // the current period.
                TextButton(onClick = {
                    scope.launch { dmsPanelLoad(api, data, loading, period, error) }
                }) { Text("Повторить") }
            }
        }
    }
}
