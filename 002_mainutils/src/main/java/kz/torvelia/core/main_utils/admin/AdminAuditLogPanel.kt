/*
 * Shows an admin audit log as a filterable, paged list, with a detail dialog for a single event.
 * AdminAuditLogPanel holds all filter, paging and selection state. A LaunchedEffect keyed on the
 * applied filters, the offset and a reload counter fetches one page through api.getAdminAuditLog,
 * so changing any of those keys starts a new request. The search and action text only take effect
 * when the Search button is pressed, while the company and result filters apply at once. Tapping a
 * row opens AuditEventDialog, which lists the event facts and the before/after maps through
 * AuditValues, where safeAuditValue masks values under secret-looking keys.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.outlined.ManageSearch
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.auth.api.AdminAuditLogEntryDto
import kz.torvelia.auth.api.AdminAuditLogPageDto
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.auth.api.OrganizationDto
import kz.torvelia.core.formatPlatformDateTime
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.AdaptiveFormContainer
import kz.torvelia.core.theme.optioColors

/**
 * Used both as the request limit and as the step for every offset change, so the offset is always
 * 0 or a multiple of 100.
 */
private const val AuditPageSize = 100

/**
 * Top-level audit screen: filter card, then a loading, error, empty or list state, then
 * pagination. All state lives in remembered locals, and the fetch effect reads them as its keys.
 */
@Composable
internal fun AdminAuditLogPanel(
    api: OptioAuthApi,
    organizations: List<OrganizationDto>,
) {
    val colors = optioColors()
    // Null until the first successful fetch. After that it keeps the last page shown, even while a
    // newer request is loading or after a later request fails.
    var data by remember { mutableStateOf<AdminAuditLogPageDto?>(null) }
    // Draft search text bound to the field. Only appliedQuery reaches the request, so typing alone
    // never refetches.
    var query by remember { mutableStateOf("") }
    var appliedQuery by remember { mutableStateOf("") }
    // Same draft/applied split as the query: action is edited, appliedAction is sent.
    var action by remember { mutableStateOf("") }
    var appliedAction by remember { mutableStateOf("") }
    // An empty string is the "All companies" choice. Any other value is an organization id picked
    // from the dropdown.
    var organizationId by remember { mutableStateOf("") }
    // One of "", "SUCCESS", "FAILED" or "BLOCKED", set only by the filter buttons below.
    var result by remember { mutableStateOf("") }
    // Zero-based index of the first entry on the current page, sent as the request offset.
    var offset by remember { mutableIntStateOf(0) }
    // Incremented only by the Search button. This forces the effect to rerun even when the query,
    // action and offset are unchanged, for example when searching the same text again.
    var reloadKey by remember { mutableIntStateOf(0) }
    // Starts true, so the first frame shows the loading text instead of the "no events" message.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // A non-null value opens the detail dialog for that entry. Dismissing the dialog sets it back
    // to null.
    var selectedEntry by remember { mutableStateOf<AdminAuditLogEntryDto?>(null) }
    var organizationMenuOpen by remember { mutableStateOf(false) }

    // Compose cancels and restarts this block whenever any key changes. A newer filter or page
    // choice therefore replaces an older in-flight request instead of racing it.
    LaunchedEffect(organizationId, result, appliedQuery, appliedAction, offset, reloadKey) {
        loading = true
        error = null
        api.getAdminAuditLog(
            organizationId = organizationId,
            action = appliedAction,
            result = result,
            query = appliedQuery,
            limit = AuditPageSize,
            offset = offset,
        ).onSuccess { page ->
            // если страница стала пустой, вернуться на предыдущую автоматически
            if (page.entries.isEmpty() && offset > 0) {
                // Example: at offset 200 the server returns no entries (say the total dropped to
                // 180). The offset becomes 100, which relaunches this effect. The old data stays
                // visible until that page arrives. coerceAtLeast keeps the offset from going below
                // 0.
                offset = (offset - AuditPageSize).coerceAtLeast(0)
            } else {
                data = page
            }
        }.onFailure {
            // Uses the failure's own message when it has one, and the localized fallback
            // otherwise. The error is only drawn when no page has loaded yet.
            error = it.message ?: localizedUiText(
                "Не удалось загрузить журнал аудита",
                "Аудит журналын жүктеу мүмкін болмады",
                "Could not load the audit log",
                "Denetim günlüğü yüklenemedi",
            )
        }
        // Not reached if the block is cancelled mid-request, but the restarted effect sets loading
        // to true again at once.
        loading = false
    }

    // Drawn before the Column so the dialog overlays the list. Its dismiss callback clears the
    // selection.
    selectedEntry?.let { selected ->
        AuditEventDialog(selected) { selectedEntry = null }
    }

    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Card(
            Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = colors.card),
            shape = RoundedCornerShape(12.dp),
        ) {
            Column(
                Modifier.fillMaxWidth().padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Free-text search box. Its value is copied into appliedQuery only by the
                    // Search button.
                    AdminTextField(
                        value = query,
                        onValueChange = { query = it },
                        label = localizedUiText(
                            "Поиск: пользователь, компания, ссылка, причина или данные события",
                            "Іздеу: пайдаланушы, компания, сілтеме, себеп немесе оқиға деректері",
                            "Search users, companies, links, reasons or event data",
                            "Kullanıcı, şirket, bağlantı, neden veya olay verisi ara",
                        ),
                        modifier = Modifier.minListItemWidth().weight(1.4f),
                        leadingIcon = Icons.Outlined.Search,
                    )
                    AdminTextField(
                        value = action,
                        onValueChange = { action = it },
                        label = localizedUiText(
                            "Действие",
                            "Әрекет",
                            "Action",
                            "İşlem",
                        ),
                        modifier = Modifier.minListItemWidth().weight(0.8f),
                        leadingIcon = Icons.Outlined.ManageSearch,
                    )

                    // Company picker: an outlined button that opens a dropdown anchored to the
                    // same Box.
                    Box(Modifier.minListItemWidth().weight(0.9f)) {
                        OutlinedButton(
                            onClick = { organizationMenuOpen = true },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp),
                            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp),
                        ) {
                            Row(
                                Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween,
                            ) {
                                // Shows the selected company's name. An empty id, or an id no
                                // longer in organizations, falls back to "All companies".
                                Text(
                                    organizations.firstOrNull { it.id == organizationId }?.name
                                        ?: localizedUiText("Все компании", "Барлық компаниялар", "All companies", "Tüm şirketler"),
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                                Icon(OptioIcons.ChevronDown, null, modifier = Modifier.size(16.dp))
                            }
                        }
                        DropdownMenu(
                            expanded = organizationMenuOpen,
                            onDismissRequest = { organizationMenuOpen = false },
                        ) {
                            // Each menu item also resets the offset to 0, so a new company filter
                            // always starts on the first page.
                            DropdownMenuItem(
                                text = { Text(localizedUiText("Все компании", "Барлық компаниялар", "All companies", "Tüm şirketler")) },
                                onClick = {
                                    organizationId = ""
                                    offset = 0
                                    organizationMenuOpen = false
                                },
                            )
                            organizations.forEach { organization ->
                                DropdownMenuItem(
                                    text = { Text(organization.name) },
                                    onClick = {
                                        organizationId = organization.id
                                        offset = 0
                                        organizationMenuOpen = false
                                    },
                                )
                            }
                        }
                    }

                    // Commits the draft query and action, returns to the first page and bumps
                    // reloadKey, so a request always follows the press.
                    PrimaryActionButton(
                        text = localizedUiText("Найти", "Табу", "Search", "Ara"),
                        icon = OptioIcons.Magnify,
                        onClick = {
                            offset = 0
                            appliedQuery = query
                            appliedAction = action
                            reloadKey++
                        },
                    )
                }

                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    val colors = optioColors()
                    // Result filters change a key of the fetch effect directly and reset the
                    // offset. Tapping the already selected filter at offset 0 assigns equal
                    // values, so no new request is made.
                    AuditFilterButton(
                        text = localizedUiText("Все результаты", "Барлық нәтижелер", "All results", "Tüm sonuçlar"),
                        selected = result.isBlank(),
                        onClick = {
                            result = ""
                            offset = 0
                        },
                    )
                    // Matches result exactly, so only the upper-case values set by these buttons
                    // highlight a chip.
                    AuditFilterButton(
                        text = localizedUiText("Успешно", "Сәтті", "Success", "Başarılı"),
                        selected = result == "SUCCESS",
                        color = colors.success,
                        onClick = {
                            result = "SUCCESS"
                            offset = 0
                        },
                    )
                    AuditFilterButton(
                        text = localizedUiText("Ошибка", "Қате", "Failed", "Başarısız"),
                        selected = result == "FAILED",
                        color = colors.danger,
                        onClick = {
                            result = "FAILED"
                            offset = 0
                        },
                    )
                    AuditFilterButton(
                        text = localizedUiText("Заблокировано", "Бұғатталды", "Blocked", "Engellendi"),
                        selected = result == "BLOCKED",
                        color = colors.warning,
                        onClick = {
                            result = "BLOCKED"
                            offset = 0
                        },
                    )
                }
            }
        }

        when {
            // The order of the branches matters. The loading text and the error text only show
            // when no page exists yet; otherwise the previous page stays on screen during reloads
            // and after a failed request.
            loading && data == null -> AuditCenterText(
                localizedUiText(
                    "Загружаем реальные события backend...",
                    "Backend жүйесінің нақты оқиғалары жүктелуде...",
                    "Loading real backend events...",
                    "Gerçek backend olayları yükleniyor...",
                ),
            )
            error != null && data == null -> AuditCenterText(error.orEmpty(), error = true)
            // Also covers a successful first response with no entries at offset 0, which is stored
            // as a page with an empty list.
            data?.entries.isNullOrEmpty() -> AuditCenterText(
                localizedUiText(
                    "По выбранным условиям событий нет",
                    "Таңдалған шарттар бойынша оқиға жоқ",
                    "No events match the selected filters",
                    "Seçili filtrelere uygun olay yok",
                ),
            )
            else -> {
                // data is non-null here because of the branches above. The local val gives a
                // smart-cast value for the rest of the block.
                val page = data ?: return@Column
                // Shows the server total for the whole filtered set, not the number of rows on
                // this page.
                Text(
                    localizedUiText(
                        "Найдено: {count}",
                        "Табылды: {count}",
                        "Found: {count}",
                        "Bulunan: {count}",
                        "count" to page.total.toString(),
                    ),
                    color = colors.textSecondary,
                    fontSize = 12.sp,
                )

                LazyColumn(
                    Modifier.weight(1f).fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(7.dp),
                ) {
                    // Entry ids serve as stable item keys, so they must be unique within a page or
                    // LazyColumn rejects the list.
                    items(page.entries, key = { it.id }) { entry ->
                        AuditEventRow(entry) { selectedEntry = entry }
                    }
                }

                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Example: offset 100, 100 entries, total 250 gives "101–200 of 250". minOf
                    // caps the upper bound at the total if the page holds more than the total
                    // implies.
                    Text(
                        localizedUiText(
                            "{from}–{to} из {total}",
                            "{from}–{to} / {total}",
                            "{from}–{to} of {total}",
                            "{from}–{to} / {total}",
                            "from" to (offset + 1).toString(),
                            "to" to minOf(offset + page.entries.size, page.total).toString(),
                            "total" to page.total.toString(),
                        ),
                        color = colors.textMuted,
                        fontSize = 12.sp,
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Disabled while loading, so repeated taps cannot step back several pages
                        // before a response arrives.
                        OutlinedButton(
                            onClick = { offset = (offset - AuditPageSize).coerceAtLeast(0) },
                            enabled = offset > 0 && !loading,
                        ) {
                            Text(
                                localizedUiText(
                                    "Назад",
                                    "Артқа",
                                    "Previous",
                                    "Önceki",
                                ),
                            )
                        }
                        // Enabled while rows remain beyond this page. At offset 200 with 50
                        // entries and a total of 250, 250 < 250 is false, so Next turns off on the
                        // last page.
                        OutlinedButton(
                            onClick = { offset += AuditPageSize },
                            enabled = offset + page.entries.size < page.total && !loading,
                        ) {
                            Text(
                                localizedUiText(
                                    "Далее",
                                    "Әрі қарай",
                                    "Next",
                                    "Sonraki",
                                ),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * One clickable summary card per event: action label and path, actor, company, and a result badge
 * with timestamp. FlowRow lets these columns wrap onto new lines on narrow widths.
 */
@Composable
private fun AuditEventRow(entry: AdminAuditLogEntryDto, onClick: () -> Unit) {
    val colors = optioColors()
    // "SUCCESS" and "SENT" count as success in any letter case. Every other result, including
    // "FAILED" and "BLOCKED", gets the danger colour.
    val success = entry.result.equals("SUCCESS", true) || entry.result.equals("SENT", true)
    Card(
        Modifier.fillMaxWidth().clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = colors.cardStrong),
        shape = RoundedCornerShape(10.dp),
    ) {
        FlowRow(
            Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 11.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp),
            itemVerticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.minListItemWidth().weight(1.3f)) {
                Text(
                    auditActionLabel(entry.action),
                    color = colors.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 13.sp,
                )
                Text(
                    entry.path,
                    color = colors.textMuted,
                    fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace,
                )
            }
            Text(
                entry.actorName,
                modifier = Modifier.minListItemWidth().weight(1f),
                color = colors.textSecondary,
                fontSize = 12.sp,
            )
            Text(
                entry.organizationName,
                modifier = Modifier.minListItemWidth().weight(0.8f),
                color = colors.textMuted,
                fontSize = 12.sp,
            )
            Row(
                Modifier.minListItemWidth().weight(0.6f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Pill badge: the same success or danger colour is used for the text and, at 14%
                // alpha, for the background.
                Box(
                    Modifier
                        .clip(RoundedCornerShape(50))
                        .background((if (success) colors.success else colors.danger).copy(alpha = 0.14f))
                        .padding(horizontal = 8.dp, vertical = 3.dp),
                ) {
                    Text(
                        localizeResult(entry.result),
                        color = if (success) colors.success else colors.danger,
                        fontWeight = FontWeight.Bold,
                        fontSize = 10.sp,
                    )
                }
                Text(formatPlatformDateTime(entry.createdAt), color = colors.textMuted, fontSize = 11.sp)
            }
        }
    }
}

/**
 * Detail view for one event inside AdaptiveFormContainer. The header with the title, timestamp and
 * close button stays fixed, while the facts and the before/after sections scroll within the card's
 * 760 dp height limit.
 */
@Composable
private fun AuditEventDialog(entry: AdminAuditLogEntryDto, onDismiss: () -> Unit) {
    val colors = optioColors()
    AdaptiveFormContainer(
        onDismissRequest = onDismiss,
    ) {
        Card(
            Modifier.widthIn(max = 920.dp).fillMaxWidth().heightIn(max = 760.dp),
            colors = CardDefaults.cardColors(containerColor = colors.card),
            shape = RoundedCornerShape(14.dp),
        ) {
            Column(
                Modifier.fillMaxWidth().padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            auditActionLabel(entry.action),
                            color = colors.textPrimary,
                            fontWeight = FontWeight.Bold,
                            fontSize = 17.sp,
                        )
                        Text(formatPlatformDateTime(entry.createdAt), color = colors.textMuted, fontSize = 12.sp)
                    }
                    IconButton(onClick = onDismiss) {
                        Icon(OptioIcons.Close, localizedUiText("Закрыть", "Жабу", "Close", "Kapat"))
                    }
                }

                // weight(1f) gives the scrolling area only the height left under the header, so
                // the close button never scrolls away.
                Column(
                    Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    AuditFacts(entry)
                    // A null before map becomes an empty map, so the section still shows its title
                    // but no rows.
                    AuditValues(
                        localizedUiText(
                            "Было",
                            "Бұрын",
                            "Before",
                            "Önce",
                        ),
                        entry.before.orEmpty(),
                    )
                    AuditValues(
                        localizedUiText(
                            "Стало",
                            "Кейін",
                            "After",
                            "Sonra",
                        ),
                        entry.after,
                    )
                }
            }
        }
    }
}

/**
 * Builds the fixed facts of an event as a label-to-value map and renders it as an AuditValues
 * section. Blank optional ids and names show "—". A blank request id shows a note for legacy
 * events. The object row joins the entity type with the label, or the entity id when the label is
 * blank, and drops blank parts: type "USER", empty label and id "42" give "USER • 42". If every
 * part is blank, the joined string is empty and safeAuditValue shows "—".
 */
@Composable
private fun AuditFacts(entry: AdminAuditLogEntryDto) {
    AuditValues(
        localizedUiText(
            "Событие",
            "Оқиға",
            "Event",
            "Olay",
        ),
        mapOf(
            localizedUiText(
                "Кто",
                "Кім",
                "Actor",
                "İşlemi yapan",
            ) to entry.actorName,
            localizedUiText(
                "ID пользователя",
                "Пайдаланушы ID",
                "User ID",
                "Kullanıcı ID",
            ) to entry.userId.ifBlank { "—" },
            localizedUiText(
                "Компания",
                "Компания",
                "Company",
                "Şirket",
            ) to entry.organizationName,
            localizedUiText(
                "ID компании",
                "Компания ID",
                "Company ID",
                "Şirket ID",
            ) to entry.organizationId,
            localizedUiText(
                "Филиал",
                "Филиал",
                "Branch",
                "Şube",
            ) to entry.branchName.ifBlank { "—" },
            localizedUiText(
                "ID филиала",
                "Филиал ID",
                "Branch ID",
                "Şube ID",
            ) to entry.branchId.ifBlank { "—" },
            localizedUiText(
                "Объект",
                "Нысан",
                "Object",
                "Nesne",
            ) to listOf(entry.entityType, entry.entityLabel.ifBlank { entry.entityId })
                .filter { it.isNotBlank() }
                .joinToString(" • "),
            "Request ID" to entry.requestId.ifBlank {
                localizedUiText(
                    "Не записан для старого события",
                    "Ескі оқиға үшін жазылмаған",
                    "Not recorded for a legacy event",
                    "Eski olay için kaydedilmemiş",
                )
            },
            localizedUiText(
                "Результат",
                "Нәтиже",
                "Result",
                "Sonuç",
            ) to entry.result,
        ),
    )
}

/**
 * Renders a titled, bordered box with one key/value row per map entry, split 35/65, with a divider
 * under every row including the last. Rows are sorted by key, so the facts appear in alphabetical
 * order of their labels in the current language, not in the order they were built.
 */
@Composable
private fun AuditValues(title: String, values: Map<String, String>) {
    val colors = optioColors()
    Column(
        Modifier
            .fillMaxWidth()
            .background(colors.cardStrong, RoundedCornerShape(9.dp))
            .border(1.dp, colors.border, RoundedCornerShape(9.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(7.dp),
    ) {
        Text(title, color = colors.textPrimary, fontWeight = FontWeight.Bold, fontSize = 13.sp)
        values.entries.sortedBy { it.key }.forEach { (key, rawValue) ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    key,
                    modifier = Modifier.weight(0.35f),
                    color = colors.textMuted,
                    fontSize = 11.sp,
                )
                // Every value passes through safeAuditValue, including the before/after maps, so
                // masking depends on the key text alone.
                Text(
                    safeAuditValue(key, rawValue),
                    modifier = Modifier.weight(0.65f),
                    color = colors.textSecondary,
                    fontSize = 11.sp,
                )
            }
            HorizontalDivider(color = colors.border.copy(alpha = 0.5f))
        }
    }
}

/**
 * Fills the available space and centres a single status message. The error flag only switches the
 * colour to the danger colour.
 */
@Composable
private fun AuditCenterText(message: String, error: Boolean = false) {
    val colors = optioColors()
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(message, color = if (error) colors.danger else colors.textSecondary)
    }
}

/**
 * Masks a value when its key contains "password", "token", "secret" or "credential" in any case,
 * as a plain substring. Both "accessToken" and "tokenCount" are masked. Values under other keys
 * pass through, with blank ones shown as "—".
 */
private fun safeAuditValue(key: String, value: String): String {
    val isSecret = listOf("password", "token", "secret", "credential")
        .any { key.contains(it, ignoreCase = true) }
    return if (isSecret) "••••••" else value.ifBlank { "—" }
}

/** The icons this panel draws. */
private object OptioIcons {
    val ChevronDown: ImageVector = Icons.Filled.KeyboardArrowDown
    val Magnify: ImageVector = Icons.Outlined.Search
    val Close: ImageVector = Icons.Filled.Close
}

/** Lets a filter field or row column shrink no narrower than 180 dp before its FlowRow wraps. */
private fun Modifier.minListItemWidth(): Modifier = widthIn(min = 180.dp)

@Composable
private fun AdminTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    leadingIcon: ImageVector,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = { Text(label, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        leadingIcon = { Icon(leadingIcon, null) },
        singleLine = true,
        shape = RoundedCornerShape(10.dp),
    )
}

@Composable
private fun PrimaryActionButton(text: String, icon: ImageVector, onClick: () -> Unit) {
    Button(onClick = onClick, shape = RoundedCornerShape(10.dp)) {
        Icon(icon, null, modifier = Modifier.size(18.dp))
        Text(text, modifier = Modifier.padding(start = 6.dp))
    }
}

/** A result chip: filled in its colour while selected, outlined otherwise. */
@Composable
private fun AuditFilterButton(text: String, selected: Boolean, color: Color = optioColors().accent, onClick: () -> Unit) {
    OutlinedButton(
        onClick = onClick,
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = if (selected) color.copy(alpha = 0.16f) else Color.Transparent,
            contentColor = if (selected) color else optioColors().textSecondary,
        ),
    ) { Text(text, fontSize = 12.sp) }
}

/** Localized name of an audit action code; codes without a name are shown as written. */
private fun auditActionLabel(action: String): String = when (action) {
    "BRANCH_BALANCE_TOP_UP" -> localizedUiText("Пополнение баланса филиала", "Филиал балансын толықтыру", "Branch balance top-up", "Şube bakiyesi yükleme")
    "ORGANIZATION_STATUS_CHANGED" -> localizedUiText("Смена статуса компании", "Компания күйін өзгерту", "Company status change", "Şirket durumu değişikliği")
    "USER_PASSWORD_RESET" -> localizedUiText("Сброс пароля", "Құпиясөзді қалпына келтіру", "Password reset", "Parola sıfırlama")
    "BRANCH_DAILY_ACCESS_CHARGE" -> localizedUiText("Списание за доступ", "Қолжетімділік үшін есептен шығару", "Daily access charge", "Günlük erişim tahsilatı")
    else -> action
}

private fun localizeResult(result: String): String = when (result.uppercase()) {
    "SUCCESS" -> localizedUiText("Успешно", "Сәтті", "Success", "Başarılı")
    "FAILED" -> localizedUiText("Ошибка", "Қате", "Failed", "Başarısız")
    "BLOCKED" -> localizedUiText("Заблокировано", "Бұғатталды", "Blocked", "Engellendi")
    else -> result
}
