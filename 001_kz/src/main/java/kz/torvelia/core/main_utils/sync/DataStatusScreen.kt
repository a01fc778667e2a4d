/*
 * Renders a data-status screen from two live sources: the offline sync queue (pending and failed
 * counts, online flag) and the bootstrap cache state flow (refresh flags, timestamps, per-module
 * counts and errors). moduleRows turns the cache state into one row model per
 * BootstrapRefreshModule, and the same list feeds both the compact count grid and the detailed
 * module list. Buttons launch OptioOperationsApi calls in the composition's coroutine scope: a
 * forced full refresh, a single-module refresh, or sending the offline queue. The screen itself
 * tracks only whether a send is running and its last error; refresh progress comes back through
 * the cache state. All text comes from a DataStatusCopy chosen by the current language.
 */
package kz.torvelia.core.main_utils.sync

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.launch

import kz.torvelia.core.formatPlatformDateTime
import kz.torvelia.core.i18n.OptioLanguage
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.operations.BootstrapRefreshModule
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OperationsBootstrapCacheState
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.currentOfflineSyncState
import kz.torvelia.core.theme.optioColors

/**
 * Builds the screen as one scrolling column of cards. The default api is created inside remember,
 * so one instance survives recompositions. Passing null for onOpenOrganization drops the
 * organization card entirely.
 */
@Composable
fun DataStatusScreen(
    api: OptioOperationsApi = remember { OptioOperationsApi() },
    onBack: () -> Unit,
    onOpenOrganization: (() -> Unit)? = null,
    moreItems: LazyListScope.() -> Unit = {},
) {
    // Read again on every composition; its pendingCount, failedCount and isOnline drive the badge,
    // the status mark and whether the pending card appears.
    val queue = currentOfflineSyncState()
    val data by OperationsBootstrapCache.state.collectAsState()
    val scope = rememberCoroutineScope()
    // Local to this composition, so it resets when the screen leaves it; it blocks a second send
    // while one is in flight.
    var sending by remember { mutableStateOf(false) }
    // Holds the last send failure message until the next send attempt clears it.
    var sendError by remember { mutableStateOf<String?>(null) }
    val colors = optioColors()
    val strings = dataStatusCopy()
    // Failed items count as waiting too. With 3 pending and 2 failed this is 5: the badge shows 5
    // and uses the danger tone, because failedCount is above zero.
    val waitingCount = queue.pendingCount + queue.failedCount
    // True during a full refresh or while any single module refreshes. It disables "Refresh all"
    // and switches the status line to the updating text.
    val isBusy = data.isRefreshing || data.refreshingModules.isNotEmpty()
    // Recomputed only when the cache state or the copy changes, so the list is not rebuilt on
    // unrelated recompositions such as toggling sending.
    val modules = remember(data, strings) { moduleRows(data, strings) }

    // Each card is its own lazy item. Every card also caps its width at 1180dp, and
    // CenterHorizontally keeps the capped cards centred on wide screens.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.appBackground)
            .padding(horizontal = 20.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        item {
            Row(
                modifier = Modifier.fillMaxWidth().widthIn(max = 1180.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                TextButton(onClick = onBack) {
                    Text(strings.back, color = colors.accent)
                }
                Column(modifier = Modifier.weight(1f)) {
                    Text(strings.title, fontSize = 22.sp, fontWeight = FontWeight.Bold, color = colors.textPrimary)
                    Text(strings.subtitle, fontSize = 13.sp, color = colors.textSecondary)
                }
                // The badge gets the combined waiting count for its text and the failed count only
                // for its colour.
                QueueStatusBadge(waitingCount, queue.failedCount, strings)
            }
        }
        item {
            Surface(
                modifier = Modifier.fillMaxWidth().widthIn(max = 1180.dp),
                shape = RoundedCornerShape(8.dp),
                color = colors.card,
                border = BorderStroke(1.dp, colors.border),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    StatusMark(queue.isOnline)
                    Column(modifier = Modifier.weight(1f)) {
                        // Busy takes priority over connectivity. An offline device that is still
                        // refreshing shows the updating text, not the offline text.
                        Text(
                            when {
                                isBusy -> strings.updating
                                queue.isOnline -> strings.ready
                                else -> strings.offline
                            },
                            fontWeight = FontWeight.SemiBold,
                            color = colors.textPrimary,
                        )
                        // A known refresh time wins. Without one, the line only says whether any
                        // cached data exists, judged by data.data being non-null.
                        Text(
                            data.lastRefreshAt?.let { "${strings.updated} ${formatPlatformDateTime(it)}" }
                                ?: if (data.data != null) strings.dataAvailable else strings.noData,
                            fontSize = 12.sp,
                            color = colors.textSecondary,
                        )
                    }
                    // force = true is passed on every tap. The coroutine belongs to
                    // rememberCoroutineScope, so it is cancelled if the screen leaves composition.
                    // Progress shows up through the cache state, which makes isBusy true and
                    // disables this button.
                    Button(
                        onClick = { scope.launch { api.refresh(force = true) } },
                        enabled = !isBusy,
                    ) {
                        Text(strings.refreshAll)
                    }
                }
            }
        }
        // The same row models drive this compact count grid and the detailed list below, so counts
        // in both always agree.
        item { ModuleOverview(modules) }
        item {
            Surface(
                modifier = Modifier.fillMaxWidth().widthIn(max = 1180.dp),
                shape = RoundedCornerShape(8.dp),
                color = colors.card,
                border = BorderStroke(1.dp, colors.border),
            ) {
                Column(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(horizontal = 18.dp, vertical = 14.dp)) {
                        Text(strings.modulesTitle, fontWeight = FontWeight.SemiBold, color = colors.textPrimary)
                        Text(strings.modulesSubtitle, fontSize = 12.sp, color = colors.textSecondary)
                    }
                    // One row per module in BootstrapRefreshModule order. Each refresh button
                    // launches refreshModule for its own module only.
                    modules.forEach { row ->
                        DataModuleRow(
                            row = row,
                            strings = strings,
                            onRefresh = { scope.launch { api.refreshModule(row.module) } },
                        )
                    }
                }
            }
        }
        // The whole item, including any send error text, is removed once nothing is waiting. A
        // stale error therefore disappears after the queue empties.
        if (waitingCount > 0) {
            item {
                Column(
                    modifier = Modifier.fillMaxWidth().widthIn(max = 1180.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // enabled mirrors sending so the button greys out during a send. The guard
                    // inside onSend still catches a tap that arrives before that recomposition
                    // happens.
                    PendingActionsCard(
                        waitingCount = waitingCount,
                        failedCount = queue.failedCount,
                        enabled = !sending,
                        strings = strings,
                        onSend = {
                            if (sending) return@PendingActionsCard
                            sendError = null
                            scope.launch {
                                // Set inside the coroutine, so the flag turns on when the launched
                                // work starts, not at the moment of the tap.
                                sending = true
                                // runCatching turns any thrown exception into a visible message.
                                // sending is reset on both paths, so the button comes back whether
                                // the send succeeded or failed.
                                runCatching { api.processOfflineQueue() }
                                    .onSuccess { sending = false }
                                    .onFailure {
                                        sending = false
                                        // Exceptions without a message fall back to their toString
                                        // text, so the error line is never blank.
                                        sendError = it.message ?: it.toString()
                                    }
                            }
                        },
                    )
                    // Rendered below the card in the same column, in the danger colour.
                    sendError?.let { Text(it, fontSize = 12.sp, color = colors.danger) }
                }
            }
        }
        // Shown only when the caller supplies a navigation callback.
        if (onOpenOrganization != null) {
            item {
                Surface(
                    modifier = Modifier.fillMaxWidth().widthIn(max = 1180.dp),
                    shape = RoundedCornerShape(8.dp),
                    color = colors.card,
                    border = BorderStroke(1.dp, colors.border),
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(strings.branchTitle, fontWeight = FontWeight.SemiBold, color = colors.textPrimary)
                            Text(strings.branchDescription, fontSize = 12.sp, color = colors.textSecondary)
                        }
                        TextButton(onClick = onOpenOrganization) {
                            Text(strings.openOrganization, color = colors.accent)
                        }
                    }
                }
            }
        }
        moreItems()
    }
}

/**
 * Lays out module titles and counts as a responsive grid with 1 to 3 columns, chosen from the
 * width available inside the card.
 */
@Composable
private fun ModuleOverview(modules: List<DataModuleRowModel>) {
    val colors = optioColors()
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .widthIn(max = 1180.dp),
        shape = RoundedCornerShape(8.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.border),
    ) {
        // maxWidth is measured after the 12dp padding, so the breakpoints below apply to the inner
        // width.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
            // Breakpoints: under 620dp gives 1 column, under 900dp gives 2, otherwise 3. For
            // example, an inner width of 700dp yields 2 columns.
            val columns = when {
                maxWidth < 620.dp -> 1
                maxWidth < 900.dp -> 2
                else -> 3
            }
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // chunked splits the modules into display rows. Eight modules in 3 columns give
                // rows of 3, 3 and 2, and the last row is padded with one empty box.
                modules.chunked(columns).forEach { rowModules ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        rowModules.forEach { module ->
                            Row(
                                modifier = Modifier.weight(1f),
                                horizontalArrangement = Arrangement.SpaceBetween,
                            ) {
                                // fill = false lets the title shrink and ellipsize on narrow
                                // cells, while the count next to it keeps its full width.
                                Text(
                                    module.title,
                                    modifier = Modifier.weight(1f, fill = false),
                                    fontSize = 12.sp,
                                    color = colors.textSecondary,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                                Text(
                                    module.count.toString(),
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = colors.textPrimary,
                                )
                            }
                        }
                        // Keeps cells aligned when the last row is not full
                        repeat(columns - rowModules.size) { Box(modifier = Modifier.weight(1f)) }
                    }
                }
            }
        }
    }
}

/**
 * Holds every piece of screen text for one language. Count-dependent phrases and module titles are
 * functions, so each language can place the number and word its own way.
 */
internal data class DataStatusCopy(
    val title: String,
    val subtitle: String,
    val back: String,
    val ready: String,
    val offline: String,
    val updating: String,
    val updated: String,
    val dataAvailable: String,
    val noData: String,
    val refreshAll: String,
    val refreshModule: String,
    val notUpdated: String,
    val modulesTitle: String,
    val modulesSubtitle: String,
    val pendingTitle: String,
    val allSent: String,
    val pendingShort: (Int) -> String,
    val pendingDescription: (Int) -> String,
    val sendNow: String,
    val branchTitle: String,
    val branchDescription: String,
    val openOrganization: String,
    val moduleTitle: (BootstrapRefreshModule) -> String,
)

/**
 * The when has no else branch, so it must cover every OptioLanguage. Adding a language means
 * adding a branch here and a module title function below.
 */
internal fun dataStatusCopy(): DataStatusCopy = when (OptioStrings.currentLanguage) {
    /**
     * Arguments are positional and almost all are Strings, so their order must match the copy
     * parameters exactly. A swapped pair compiles but puts the wrong text on the wrong label.
     */
    OptioLanguage.En -> copy(
        "Data status",
        "Operational data, freshness and offline actions",
        "Back",
        "Data is ready",
        "Offline mode",
        "Updating data...",
        "Updated",
        "Local data is available",
        "Data has not been loaded yet",
        "Refresh all",
        "Refresh module",
        "Not updated separately",
        "Data modules",
        "Refresh an individual dataset without reloading the entire workspace",
        "Pending actions",
        "All sent",
        { "$it pending" },
        { "$it actions are waiting to be sent" },
        "Send now",
        "Branches and directories",
        "Manage the full branch scope and detailed refresh progress in Organization.",
        "Open Organization",
        BootstrapRefreshModule::titleEn,
    )
    OptioLanguage.Tr -> copy(
        "Veri durumu",
        "Operasyonel veriler ve çevrimdışı işlemler",
        "Geri",
        "Veriler hazır",
        "Çevrimdışı mod",
        "Veriler güncelleniyor...",
        "Güncellendi",
        "Yerel veriler kullanılabilir",
        "Veriler henüz yüklenmedi",
        "Tümünü yenile",
        "Modülü yenile",
        "Ayrı güncellenmedi",
        "Veri modülleri",
        "Tek bir veri kümesini güncelleyin",
        "Bekleyen işlemler",
        "Tümü gönderildi",
        { "$it bekliyor" },
        { "$it işlem gönderilmeyi bekliyor" },
        "Şimdi gönder",
        "Şubeler ve dizinler",
        "Ayrıntılı yenilemeyi Organizasyon bölümünde yönetin.",
        "Organizasyonu aç",
        BootstrapRefreshModule::titleTr,
    )
    OptioLanguage.Ru -> copy(
        "Статус данных",
        "Рабочие данные, актуальность и офлайн-действия",
        "Назад",
        "Данные готовы к работе",
        "Офлайн-режим",
        "Обновляем данные...",
        "Обновлено",
        "Локальные данные доступны",
        "Данные ещё не загружены",
        "Обновить всё",
        "Обновить раздел",
        "Отдельно не обновлялся",
        "Разделы данных",
        "Обновите отдельный набор без перезагрузки всего рабочего пространства",
        "Неотправленные действия",
        "Всё отправлено",
        { "Ожидает: $it" },
        { "$it действий ожидают отправки" },
        "Отправить сейчас",
        "Филиалы и справочники",
        "Полный охват филиалов и подробный прогресс находятся в разделе «Организация».",
        "Открыть организацию",
        BootstrapRefreshModule::titleRu,
    )
    OptioLanguage.Kk -> copy(
        "Деректер күйі",
        "Операциялық деректер және офлайн әрекеттер",
        "Артқа",
        "Деректер дайын",
        "Офлайн режим",
        "Деректер жаңартылуда...",
        "Жаңартылды",
        "Жергілікті деректер қолжетімді",
        "Деректер әлі жүктелмеген",
        "Барлығын жаңарту",
        "Модульді жаңарту",
        "Жеке жаңартылмаған",
        "Деректер модульдері",
        "Жеке деректер жиынын жаңарту",
        "Жіберілмеген әрекеттер",
        "Барлығы жіберілді",
        { "$it күтуде" },
        { "$it әрекет жіберуді күтуде" },
        "Қазір жіберу",
        "Филиалдар және анықтамалықтар",
        "Толық жаңарту барысын «Ұйым» бөлімінде басқарыңыз.",
        "Ұйымды ашу",
        BootstrapRefreshModule::titleKk,
    )
}

/**
 * A top-level factory, separate from the data class's own generated copy member, that forwards its
 * arguments one to one into DataStatusCopy. Parameter order is the contract every language branch
 * relies on.
 */
private fun copy(
    title: String,
    subtitle: String,
    back: String,
    ready: String,
    offline: String,
    updating: String,
    updated: String,
    dataAvailable: String,
    noData: String,
    refreshAll: String,
    refreshModule: String,
    notUpdated: String,
    modulesTitle: String,
    modulesSubtitle: String,
    pendingTitle: String,
    allSent: String,
    pendingShort: (Int) -> String,
    pendingDescription: (Int) -> String,
    sendNow: String,
    branchTitle: String,
    branchDescription: String,
    openOrganization: String,
    moduleTitle: (BootstrapRefreshModule) -> String,
): DataStatusCopy = DataStatusCopy(
    title,
    subtitle,
    back,
    ready,
    offline,
    updating,
    updated,
    dataAvailable,
    noData,
    refreshAll,
    refreshModule,
    notUpdated,
    modulesTitle,
    modulesSubtitle,
    pendingTitle,
    allSent,
    pendingShort,
    pendingDescription,
    sendNow,
    branchTitle,
    branchDescription,
    openOrganization,
    moduleTitle,
)

/**
 * Exhaustive over BootstrapRefreshModule with no else. A new module fails to compile until it has
 * a title here and in the other three language functions.
 */
private fun BootstrapRefreshModule.titleEn(): String = when (this) {
    BootstrapRefreshModule.Branches -> "Branches"
    BootstrapRefreshModule.Warehouses -> "Warehouses"
    BootstrapRefreshModule.Products -> "Products"
    BootstrapRefreshModule.Counterparties -> "Counterparties"
    BootstrapRefreshModule.StockBalances -> "Stock balances"
    BootstrapRefreshModule.Visits -> "Visits"
    BootstrapRefreshModule.Routes -> "Routes"
    BootstrapRefreshModule.MovementDocuments -> "Documents"
}

private fun BootstrapRefreshModule.titleRu(): String = when (this) {
    BootstrapRefreshModule.Branches -> "Филиалы"
    BootstrapRefreshModule.Warehouses -> "Склады"
    BootstrapRefreshModule.Products -> "Товары"
    BootstrapRefreshModule.Counterparties -> "Контрагенты"
    BootstrapRefreshModule.StockBalances -> "Остатки"
    BootstrapRefreshModule.Visits -> "Визиты"
    BootstrapRefreshModule.Routes -> "Маршруты"
    BootstrapRefreshModule.MovementDocuments -> "Документы"
}

private fun BootstrapRefreshModule.titleKk(): String = when (this) {
    BootstrapRefreshModule.Branches -> "Филиалдар"
    BootstrapRefreshModule.Warehouses -> "Қоймалар"
    BootstrapRefreshModule.Products -> "Тауарлар"
    BootstrapRefreshModule.Counterparties -> "Контрагенттер"
    BootstrapRefreshModule.StockBalances -> "Қалдықтар"
    BootstrapRefreshModule.Visits -> "Сапарлар"
    BootstrapRefreshModule.Routes -> "Маршруттар"
    BootstrapRefreshModule.MovementDocuments -> "Құжаттар"
}

private fun BootstrapRefreshModule.titleTr(): String = when (this) {
    BootstrapRefreshModule.Branches -> "Şubeler"
    BootstrapRefreshModule.Warehouses -> "Depolar"
    BootstrapRefreshModule.Products -> "Ürünler"
    BootstrapRefreshModule.Counterparties -> "Karşı taraflar"
    BootstrapRefreshModule.StockBalances -> "Stok bakiyeleri"
    BootstrapRefreshModule.Visits -> "Ziyaretler"
    BootstrapRefreshModule.Routes -> "Rotalar"
    BootstrapRefreshModule.MovementDocuments -> "Belgeler"
}

/**
 * One row per module, holding what both the grid and the detailed list need. refreshing and
 * updatedAt already include the fallbacks to the screen-wide refresh state.
 */
internal data class DataModuleRowModel(
    val module: BootstrapRefreshModule,
    val title: String,
    val count: Int,
    val refreshing: Boolean,
    val updatedAt: Long?,
    val error: String?,
)

/**
 * Emits rows in BootstrapRefreshModule.entries order, which sets the order on screen. A full
 * refresh marks every row as refreshing, and a module refresh marks only its own row. error is
 * null when the module has no recorded error.
 */
internal fun moduleRows(
    state: OperationsBootstrapCacheState,
    strings: DataStatusCopy,
): List<DataModuleRowModel> = BootstrapRefreshModule.entries.map { module ->
    DataModuleRowModel(
        module = module,
        title = strings.moduleTitle(module),
        count = state.countFor(module),
        refreshing = state.isRefreshing || state.refreshingModules.contains(module),
        // A module without its own refresh time falls back to the last full refresh
        updatedAt = state.moduleLastRefreshAt[module] ?: state.lastRefreshAt,
        error = state.moduleErrors[module],
    )
}

/**
 * Counts come from the cache state. Branches and movement documents are read through the nullable
 * data field and report 0 when it is absent; the other modules use lists read directly from the
 * state.
 */
private fun OperationsBootstrapCacheState.countFor(module: BootstrapRefreshModule): Int = when (module) {
    BootstrapRefreshModule.Branches -> data?.profile?.branches?.size ?: 0
    BootstrapRefreshModule.Warehouses -> warehouses.size
    BootstrapRefreshModule.Products -> products.size
    BootstrapRefreshModule.Counterparties -> counterparties.size
    BootstrapRefreshModule.StockBalances -> stockBalances.size
    BootstrapRefreshModule.Visits -> visits.size
    BootstrapRefreshModule.Routes -> routes.size
    BootstrapRefreshModule.MovementDocuments -> data?.recentMovementDocuments?.size ?: 0
}

/**
 * Shows one module with a tinted status tile, its title, a freshness or error line, its count, and
 * a per-module refresh button.
 */
@Composable
internal fun DataModuleRow(
    row: DataModuleRowModel,
    strings: DataStatusCopy,
    onRefresh: () -> Unit,
) {
    val colors = optioColors()
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The tile background checks error first, then refreshing. A module that is refreshing and
        // also has an old error therefore gets a danger-tinted tile.
        Box(
            modifier = Modifier
                .size(34.dp)
                .background(
                    when {
                        row.error != null -> colors.danger.copy(alpha = 0.12f)
                        row.refreshing -> colors.accent.copy(alpha = 0.12f)
                        else -> colors.success.copy(alpha = 0.12f)
                    },
                    RoundedCornerShape(6.dp),
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The tile content checks refreshing first, so that same module shows the accent "..."
            // marker rather than the error icon.
            when {
                row.refreshing -> Text("...", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = colors.accent)
                row.error != null -> Icon(Icons.Filled.Error, null, modifier = Modifier.size(18.dp), tint = colors.danger)
                else -> Icon(Icons.Filled.CheckCircle, null, modifier = Modifier.size(18.dp), tint = colors.success)
            }
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(row.title, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = colors.textPrimary)
            // The subtitle picks the first available of: the error message, the update time, or
            // the not-updated text. Because updatedAt already falls back to the full refresh time,
            // the not-updated text appears only when neither time exists.
            Text(
                row.error ?: row.updatedAt?.let { "${strings.updated} ${formatPlatformDateTime(it)}" } ?: strings.notUpdated,
                fontSize = 11.sp,
                color = if (row.error != null) colors.danger else colors.textSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Text(row.count.toString(), fontWeight = FontWeight.Bold, color = colors.textPrimary)
        // Disabled while the row is refreshing, which includes the time a full refresh is running.
        IconButton(onClick = onRefresh, enabled = !row.refreshing) {
            Icon(Icons.Filled.Refresh, strings.refreshModule, modifier = Modifier.size(19.dp), tint = colors.accent)
        }
    }
}

/**
 * Colour priority is failed, then waiting, then everything sent. With waitingCount 5 and
 * failedCount 2 the badge reads pendingShort(5) in the danger tone; with both at 0 it shows
 * allSent in the success tone.
 */
@Composable
private fun QueueStatusBadge(waitingCount: Int, failedCount: Int, strings: DataStatusCopy) {
    val colors = optioColors()
    val tone = when {
        failedCount > 0 -> colors.danger
        waitingCount > 0 -> colors.accent
        else -> colors.success
    }
    // A 999dp corner radius is larger than the badge height, so the surface draws as a pill.
    Surface(shape = RoundedCornerShape(999.dp), color = tone.copy(alpha = 0.11f)) {
        Text(
            if (waitingCount == 0) strings.allSent else strings.pendingShort(waitingCount),
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
            color = tone,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Shows connectivity as a tinted square: a check mark in the success colour when online, a
 * cloud-off icon in the danger colour when offline.
 */
@Composable
internal fun StatusMark(online: Boolean) {
    val colors = optioColors()
    val tone = if (online) colors.success else colors.danger
    Box(
        modifier = Modifier.size(42.dp).background(tone.copy(alpha = 0.12f), RoundedCornerShape(7.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            Icons.Filled.CheckCircle.takeIf { online } ?: Icons.Filled.CloudOff,
            null,
            modifier = Modifier.size(22.dp),
            tint = tone,
        )
    }
}

/**
 * Summarises the unsent queue. A danger border and icon appear when any item has failed, and the
 * description uses the combined waiting count, failed items included.
 */
@Composable
internal fun PendingActionsCard(
    waitingCount: Int,
    failedCount: Int,
    enabled: Boolean,
    strings: DataStatusCopy,
    onSend: () -> Unit,
) {
    val colors = optioColors()
    Surface(
        modifier = Modifier.fillMaxWidth().widthIn(max = 1180.dp),
        shape = RoundedCornerShape(8.dp),
        color = colors.card,
        border = BorderStroke(1.dp, if (failedCount > 0) colors.danger.copy(alpha = 0.45f) else colors.border),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Icon(Icons.Filled.Upload, null, tint = if (failedCount > 0) colors.danger else colors.accent)
            Column(modifier = Modifier.weight(1f)) {
                Text(strings.pendingTitle, fontWeight = FontWeight.SemiBold, color = colors.textPrimary)
                Text(strings.pendingDescription(waitingCount), fontSize = 12.sp, color = colors.textSecondary)
            }
            // The caller passes enabled = !sending, so this button stays disabled until the
            // current send finishes or fails.
            Button(onClick = onSend, enabled = enabled) {
                Text(strings.sendNow)
            }
        }
    }
}
