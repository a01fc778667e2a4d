/*
 * The desktop dashboard (menu db, Screen.Dashboard, retail and manufacturer dashboard): it owns the
 * saved widget configuration of the user's organization and role (DashboardConfigurationStore),
 * the live metrics and the open dialogs, and composes the top button bar, the command header, the
 * assistant, DMS and analytics entries, the preset chips, the pulse card of the first widget and
 * the canvas of the others. Every change to the widgets is saved at once, so a reload shows the
 * same layout. The customize dialog picks metrics from the catalog and a chart type for each new
 * one; the more-options menu downloads or uploads the configuration as a tab-separated file.
 */
package kz.torvelia.core.main_utils.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.time.LocalDate
import kotlinx.coroutines.launch
import kz.torvelia.auth.api.OptioSessionStore
import kz.torvelia.core.access.OptioPermissions
import kz.torvelia.core.access.canManageOrganizations
import kz.torvelia.core.access.hasOptioPermission
import kz.torvelia.core.export.DocumentPdfAction
import kz.torvelia.core.export.rememberDocumentPdfHandler
import kz.torvelia.core.files.pickCsvTextFile
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.components.DesktopTopDashboard
import kz.torvelia.core.main_utils.dms.DmsEntry
import kz.torvelia.core.main_utils.main.columnTitle.ColumnListConf
import kz.torvelia.core.main_utils.main.columnTitle.ColumnSelectedInfo
import kz.torvelia.core.main_utils.main.dashboard.ChartTypeDialog
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.theme.optioColors
import kz.torvelia.core.utils.model.data.UserProfile

/** The configuration saved for the key, else the preset of the user's role. */
fun dashboardConfigurationFor(storageKey: String, roleTitle: String?): SavedDashboardConfiguration =
    DashboardConfigurationStore.load(storageKey) ?: dashboardPresetForRole(roleTitle).let { SavedDashboardConfiguration(it, it.metricKeys) }

/**
 * Builds the dashboard for one organization and role: the storage key comes from the organization
 * id and the role title, and the configuration is read once per key. Every widget change then goes
 * through update, so the screen state and the saved copy change together. Live metrics load on
 * their own track and are shared by the header, the pulse card and the canvas.
 */
@Composable
fun DesktopDashboardScreen(
    profile: UserProfile,
    onOpenOrganizations: () -> Unit = {},
) {
    val colors = optioColors()
    val api = remember { OptioOperationsApi() }
    val scope = rememberCoroutineScope()
    val saveDocument = rememberDocumentPdfHandler()
    val access by OptioSessionStore.context.collectAsState()
    // The sub-role wins over the access role. With neither set, the title is empty, and that empty
    // title still goes into the storage key.
    val roleTitle = profile.subRole ?: profile.accessRole.orEmpty()
    val storageKey = dashboardStorageKey(profile.organizationId, roleTitle)
    // Keyed on storageKey, so switching organization or role rereads the store instead of keeping
    // the old layout. The role hint joins both roles with a space: sub-role "A" with access role
    // "B" is looked up as "A B", and with no sub-role it becomes "B B".
    var configuration by remember(storageKey) { mutableStateOf(dashboardConfigurationFor(storageKey, "$roleTitle ${profile.accessRole.orEmpty()}")) }
    var liveMetrics by remember { mutableStateOf<DashboardLiveMetrics?>(null) }
    var metricsLoading by remember { mutableStateOf(false) }
    // Only a counter: each refresh++ changes the key of the LaunchedEffect below and starts a new
    // load.
    var refresh by remember { mutableStateOf(0) }
    var customizing by remember { mutableStateOf(false) }
    var analyticsOpen by remember { mutableStateOf(false) }
    var historyOpen by remember { mutableStateOf(false) }
    var notice by remember { mutableStateOf<String?>(null) }
    val canConfigure = profile.hasOptioPermission(OptioPermissions.DASHBOARD_CONFIGURE)

    // Every widget change passes through here: preset pick, move, resize, the customize dialog and
    // an uploaded file. The state is set first, then the same value is saved under storageKey.
    fun update(next: SavedDashboardConfiguration) {
        configuration = next
        DashboardConfigurationStore.save(storageKey, next)
    }

    // Runs on first composition and again after every refresh; a new key cancels a load still in
    // progress. The previous liveMetrics stay on screen while a reload runs. The date is today's
    // local date in ISO yyyy-MM-dd form.
    LaunchedEffect(refresh) {
        metricsLoading = true
        liveMetrics = loadDashboardLiveMetrics(api, LocalDate.now().toString())
        metricsLoading = false
    }

    fun onMenuItemClick(item: String) {
        // Each menu action starts by clearing the old notice, so an earlier save or upload error
        // disappears as soon as another item is picked.
        notice = null
        when (item) {
            "Создать", OptioStrings.t(OptioStringKey.CommonDashboardSettings) -> customizing = true
            "Управление ИП/ТОО" -> onOpenOrganizations()
            // The file name follows the preset: a preset whose name is ABC gives
            // "dashboard-abc.tsv". A false return from the handler sets the "not available"
            // notice. A thrown failure puts its own message in the notice instead.
            OptioStrings.t(OptioStringKey.CommonDownloadConfiguration) -> scope.launch {
                val text = encodeDashboardConfiguration(configuration)
                try {
                    if (!saveDocument(DocumentPdfAction.SAVE, "dashboard-${configuration.preset.name.lowercase()}.tsv", text.encodeToByteArray())) {
                        notice = localizedUiText("Сохранение недоступно", "Сақтау қолжетімсіз", "Saving is not available", "Kaydetme kullanılamıyor")
                    }
                } catch (failure: Exception) {
                    notice = failure.message
                }
            }
            OptioStrings.t(OptioStringKey.CommonUploadConfiguration) -> {
                // A cancelled pick returns from onMenuItemClick with no notice. A file that does
                // not decode leaves the current configuration untouched and names the file in the
                // notice.
                val file = pickCsvTextFile() ?: return
                val loaded = decodeDashboardConfiguration(file.content)
                if (loaded == null) {
                    notice = localizedUiText(
                        "Файл {name} не является конфигурацией дашборда", "{name} файлы дашборд баптауы емес",
                        "{name} is not a dashboard configuration", "{name} bir pano yapılandırması değil", "name" to file.name,
                    )
                } else {
                    // A decoded file replaces the whole configuration and is saved at once, like
                    // any other change.
                    update(loaded)
                }
            }
        }
    }

    Column(Modifier.fillMaxSize()) {
        DesktopTopDashboard(
            onMenuItemClick = ::onMenuItemClick,
            onLoginHistoryClick = { historyOpen = true },
            balanceTenge = access?.balanceTenge ?: 0,
            canManageOrganizations = profile.canManageOrganizations(),
            canConfigureDashboard = canConfigure,
        )
        val widgets = configuration.widgets
        LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item {
                DashboardCommandHeader(
                    overviewPreset = configuration.preset,
                    roleTitle = roleTitle,
                    canConfigureDashboard = canConfigure,
                    metricsLoading = metricsLoading,
                    metricsFailedCount = liveMetrics?.failedSources ?: 0,
                    metricsError = notice,
                    onRefresh = { refresh++ },
                    onConfigure = { customizing = true },
                    desktop = true,
                )
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    IntelligenceEntry(api)
                    OutlinedButton(onClick = { analyticsOpen = true }) { Text(analyticsTitle()) }
                    DmsEntry()
                }
            }
            item {
                DashboardPresetSelector(
                    selectedPreset = configuration.preset,
                    presets = dashboardPresetsForUser(configuration.preset, canConfigure, false),
                    onSelectPreset = { update(SavedDashboardConfiguration(it, it.metricKeys)) },
                    desktop = true,
                )
            }
            // The first widget is shown here and is also passed on to the signals header and the
            // canvas with the rest. The spinner shows only while nothing has loaded yet, so a
            // refresh keeps the old value visible instead of blanking the card.
            item { DashboardPulseCard(widgets.firstOrNull(), widgets.firstOrNull()?.let { liveMetrics?.values?.get(it.metricKey) }, metricsLoading && liveMetrics == null) }
            item { DashboardSignalsHeader(widgets) }
            item {
                DashboardWidgetsCanvasItem(
                    nextActionWidgets = widgets,
                    liveMetrics = liveMetrics,
                    isLoadingMetrics = metricsLoading,
                    onMoveWidget = { from, to -> update(configuration.moveWidget(from, to)) },
                    onResizeWidget = { index, width, height -> update(configuration.resizeWidget(index, width, height)) },
                )
            }
            item { DashboardBranchNote(colors) }
        }
    }
    // The dialogs sit outside the Column and draw over it; each one closes by resetting its own
    // flag.
    if (customizing) {
        // Save stores the new configuration before closing; dismissing keeps the one already
        // saved.
        DashboardCustomizeDialog(configuration, onSave = { update(it); customizing = false }, onDismiss = { customizing = false })
    }
    if (analyticsOpen) AdvancedAnalyticsPanel(api) { analyticsOpen = false }
    if (historyOpen) LoginHistoryDialog(rememberLoginHistoryState()) { historyOpen = false }
}

/**
 * The catalog on the left and the picked metrics on the right; picking a metric asks for its chart
 * type, unpicking removes its widget. Save hands the new configuration back.
 */
@Composable
internal fun DashboardCustomizeDialog(
    configuration: SavedDashboardConfiguration,
    onSave: (SavedDashboardConfiguration) -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = optioColors()
    // Taken once when the dialog opens. Each widget is turned into its catalog title, and a widget
    // whose metric key has no catalog entry is left out of the list.
    var selected by remember { mutableStateOf(configuration.widgets.mapNotNull { widget -> dashboardMetricCatalog.firstOrNull { it.key == widget.metricKey }?.title }) }
    // Keyed by metric title; only metrics picked while this dialog is open get an entry.
    var kinds by remember { mutableStateOf(emptyMap<String, DashboardWidgetKind>()) }
    // Title of the metric waiting for its chart type; a non-null value opens the picker below.
    var pending by remember { mutableStateOf<String?>(null) }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxWidth(0.85f).height(600.dp), shape = MaterialTheme.shapes.large, color = colors.panel) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Clicking a picked title removes it. Clicking any other title adds it at the
                    // end and asks for its chart type, so a title removed and added again is asked
                    // about again.
                    ColumnListConf(Modifier.weight(1f), selected) { title ->
                        if (title in selected) {
                            selected = selected - title
                        } else {
                            selected = selected + title
                            pending = title
                        }
                    }
                    ColumnSelectedInfo(Modifier.weight(1f), selected)
                }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                    OutlinedButton(onClick = onDismiss) { Text(localizedUiText("Отмена", "Болдырмау", "Cancel", "İptal")) }
                    // The picked titles go over in the order they were picked, together with the
                    // chart types chosen here.
                    Button(onClick = { onSave(configuration.withMetrics(selected, kinds)) }) {
                        Text(localizedUiText("Сохранить", "Сақтау", "Save", "Kaydet"))
                    }
                }
            }
        }
    }
    // A new metric gets the chart type picked here; closing the picker keeps the catalog default.
    ChartTypeDialog(
        isOpen = pending != null,
        onDismiss = { pending = null },
        onChartTypeSelected = { kindTitle ->
            val title = pending
            val kind = DashboardWidgetKind.entries.firstOrNull { it.title == kindTitle }
            if (title != null && kind != null) kinds = kinds + (title to kind)
            pending = null
        },
    )
}
