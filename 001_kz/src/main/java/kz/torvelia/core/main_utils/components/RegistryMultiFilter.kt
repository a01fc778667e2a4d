/*
 * Provides a bottom-sheet editor for multi-select registry filters, a strip of removable chips for
 * the active selection, and helpers that count selections and localize fixed Russian labels. A
 * selection is a map from group id to the set of chosen option ids. The sheet edits a private
 * draft copy and hands a full map back through onApply only when Apply is pressed; closing it any
 * other way drops the draft. RegistryActiveFilters draws the same map and reports chip taps
 * through onRemove without changing anything itself, so the caller owns the map and must pass
 * updated copies back in.
 */
package kz.torvelia.core.main_utils.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.theme.optioColors

/**
 * Sums the sizes of all sets, so groups with empty sets add nothing: {"role" to {"a","b"},
 * "status" to {}} gives 2, and an empty map gives 0.
 */
fun Map<String, Set<String>>.registryFilterCount(): Int = values.sumOf { it.size }

/**
 * The sheet shows every group as a titled block of toggle chips and edits a local draft seeded
 * from selected. Apply reports exactly one entry per group, in groups order, and then calls
 * onDismiss.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun RegistryMultiFilterSheet(
    title: String,
    subtitle: String,
    groups: List<RegistryFilterGroup>,
    selected: Map<String, Set<String>>,
    onApply: (Map<String, Set<String>>) -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = optioColors()
    // Skipping the partial state makes the sheet open straight to full height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Keyed on selected and groups, so the draft is rebuilt from the caller's map whenever either
    // changes. Keys that match no group id are dropped here and never reach onApply.
    var draft by remember(selected, groups) {
        mutableStateOf(selected.filterKeys { key -> groups.any { it.id == key } })
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState  = sheetState,
        sheetMaxWidth = Dp.Unspecified,
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
        containerColor = colors.card,
        contentColor = colors.textPrimary,
        scrimColor = Color.Black.copy(alpha = 0.68f),
    ) {
        // The 680 dp cap bounds the whole sheet, while the inner list has its own lower cap, so
        // the header and buttons stay on screen when there are many options.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 680.dp)
                .navigationBarsPadding()
                .padding(start = 18.dp, end = 18.dp, bottom = 18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Takes 88% of the row width, leaving the rest for the close button.
                Column(Modifier.fillMaxWidth(0.88f)) {
                    Text(registryUiLabel(title), color = colors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Text(registryUiLabel(subtitle), color = colors.textSecondary, fontSize = 12.sp)
                }
                // Closing with the × discards the draft, as does a scrim tap or swipe through
                // onDismissRequest.
                IconButton(onClick = onDismiss) {
                    Text("×", color = colors.textSecondary, fontSize = 20.sp)
                }
            }

            // Only this group list scrolls. The 520 dp limit keeps it inside the outer 680 dp cap
            // together with the header and buttons.
            Column(
                modifier = Modifier
                    .heightIn(max = 520.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Groups without a draft entry read as empty, so none of their chips show as
                // selected.
                groups.forEach { group ->
                    val values = draft[group.id].orEmpty()
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(
                            registryUiLabel(group.title),
                            color = colors.textSecondary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        // FlowRow wraps chips onto new lines, so long option lists grow downward
                        // rather than sideways.
                        FlowRow(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Chip identity is option.id, while option.label is used only for
                            // display text.
                            group.options.forEach { option ->
                                FilterChip(
                                    selected = option.id in values,
                                    onClick = {
                                        val next = values.toMutableSet()
                                        if (!next.add(option.id)) next.remove(option.id)
                                        draft = draft + (group.id to next)
                                    },
                                    label = { Text(registryUiLabel(option.label)) },
                                )
                            }
                        }
                    }
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Reset clears only the draft, giving every group an empty set. Nothing reaches
                // the caller until Apply is pressed.
                TextButton(
                    onClick = { draft = groups.associate { it.id to emptySet() } },
                    modifier = Modifier.fillMaxWidth(0.42f),
                ) {
                    Text(registryText("Сбросить", "Тазарту", "Reset", "Sıfırla"))
                }
                Button(
                    onClick = {
                        onApply(groups.associate { group -> group.id to draft[group.id].orEmpty() })
                        onDismiss()
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                ) {
                    Text(registryText("Применить", "Қолдану", "Apply", "Uygula"))
                }
            }
        }
    }
}

/**
 * Chooses one of the four given strings through localizedUiText. Every fixed text in this
 * component passes the Russian, Kazakh, English and Turkish wording in that order.
 */
internal fun registryText(ru: String, kk: String, en: String, tr: String): String =
    localizedUiText(ru, kk, en, tr)

/**
 * Translates only these exact Russian strings and returns any other label unchanged, so ids or
 * labels already in another language pass through as they are. Some keys share a translation:
 * "Неактивные" and "Неактивен" both become "Inactive" in English, and "Менеджер" and
 * "Руководитель" both become "Manager".
 */
internal fun registryUiLabel(label: String): String = when (label) {
    "Рекрутер" -> registryText("Рекрутер", "Рекрутер", "Recruiter", "İşe alım uzmanı")
    "Низкий остаток" -> registryText("Низкий остаток", "Төмен қалдық", "Low stock", "Düşük stok")
    "Ван-селл" -> registryText("Ван-селл", "Ван-селл", "Van sales", "Araçtan satış")
    "Сотрудник" -> registryText("Сотрудник", "Қызметкер", "Employee", "Çalışan")
    "Аналитик" -> registryText("Аналитик", "Талдаушы", "Analyst", "Analist")
    "Супервайзер" -> registryText("Супервайзер", "Супервайзер", "Supervisor", "Süpervizör")
    "Неактивные" -> registryText("Неактивные", "Белсенді емес", "Inactive", "Pasif")
    "Экспедитор" -> registryText("Экспедитор", "Экспедитор", "Forwarder", "Sevkiyat görevlisi")
    "Любой остаток" -> registryText("Любой остаток", "Кез келген қалдық", "Any stock", "Herhangi bir stok")
    "Оператор" -> registryText("Оператор", "Оператор", "Operator", "Operatör")
    "Неактивен" -> registryText("Неактивен", "Белсенді емес", "Inactive", "Pasif")
    "Бухгалтер" -> registryText("Бухгалтер", "Бухгалтер", "Accountant", "Muhasebeci")
    "Менеджер" -> registryText("Менеджер", "Менеджер", "Manager", "Yönetici")
    "Фильтры контрагентов" -> registryText("Фильтры контрагентов", "Контрагент сүзгілері", "Counterparty filters", "Karşı taraf filtreleri")
    "Тип" -> registryText("Тип", "Түрі", "Type", "Tür")
    "Роль" -> registryText("Роль", "Рөл", "Role", "Rol")
    "Все роли" -> registryText("Все роли", "Барлық рөлдер", "All roles", "Tüm roller")
    "Все типы" -> registryText("Все типы", "Барлық түрлер", "All types", "Tüm türler")
    "Коллектор" -> registryText("Коллектор", "Инкассатор", "Collector", "Tahsilat görevlisi")
    "Все филиалы" -> registryText("Все филиалы", "Барлық филиалдар", "All branches", "Tüm şubeler")
    "Мерчендайзер" -> registryText("Мерчендайзер", "Мерчендайзер", "Merchandiser", "Merchandiser")
    "В наличии" -> registryText("В наличии", "Қоймада бар", "In stock", "Stokta")
    "HR-менеджер" -> registryText("HR-менеджер", "HR-менеджер", "HR manager", "İK yöneticisi")
    "Фильтры сотрудников" -> registryText("Фильтры сотрудников", "Қызметкерлер сүзгілері", "Employee filters", "Çalışan filtreleri")
    "Тип и статус" -> registryText("Тип и статус", "Түрі және мәртебесі", "Type and status", "Tür ve durum")
    "Активные" -> registryText("Активные", "Белсенді", "Active", "Aktif")
    "Фильтры склада" -> registryText("Фильтры склада", "Қойма сүзгілері", "Warehouse filters", "Depo filtreleri")
    "Все склады" -> registryText("Все склады", "Барлық қоймалар", "All warehouses", "Tüm depolar")
    "Заведующий складом" -> registryText("Заведующий складом", "Қойма меңгерушісі", "Warehouse manager", "Depo yöneticisi")
    "Админ" -> registryText("Админ", "Әкімші", "Admin", "Yönetici")
    "Склад" -> registryText("Склад", "Қойма", "Warehouse", "Depo")
    "Кассир" -> registryText("Кассир", "Кассир", "Cashier", "Kasiyer")
    "Статус" -> registryText("Статус", "Мәртебе", "Status", "Durum")
    "Директор" -> registryText("Директор", "Директор", "Director", "Direktör")
    "Остаток" -> registryText("Остаток", "Қалдық", "Stock", "Stok")
    "Филиал" -> registryText("Филиал", "Филиал", "Branch", "Şube")
    "Торговый представитель" -> registryText("Торговый представитель", "Сауда өкілі", "Sales representative", "Satış temsilcisi")
    "Продавец магазина" -> registryText("Продавец магазина", "Дүкен сатушысы", "Store clerk", "Mağaza görevlisi")
    "Нет остатка" -> registryText("Нет остатка", "Қалдық жоқ", "Out of stock", "Stok yok")
    "Активен" -> registryText("Активен", "Белсенді", "Active", "Aktif")
    "Руководитель" -> registryText("Руководитель", "Басшы", "Manager", "Yönetici")
    "Роль, статус и филиал" -> registryText("Роль, статус и филиал", "Рөл, мәртебе және филиал", "Role, status, and branch", "Rol, durum ve şube")
    "Все статусы" -> registryText("Все статусы", "Барлық мәртебелер", "All statuses", "Tüm durumlar")
    else -> label
}

/**
 * Shows one removable chip for each selected option, walking groups in list order and each set in
 * its own iteration order. Selected keys that match no group are not shown.
 */
@Composable
fun RegistryActiveFilters(
    groups: List<RegistryFilterGroup>,
    selected: Map<String, Set<String>>,
    onRemove: (groupId: String, optionId: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = optioColors()
    // Scrolls sideways, so many active filters stay on one line instead of wrapping.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        groups.forEach { group ->
            selected[group.id].orEmpty().forEach { optionId ->
                val option = group.options.firstOrNull { it.id == optionId }
                // If an option id no longer exists in its group, the raw id is shown; it still
                // passes through registryUiLabel, which returns it unchanged unless it equals one
                // of the known Russian labels.
                val optionLabel = registryUiLabel(option?.label ?: optionId)
                // Tapping anywhere on the chip reports the group and option ids to onRemove. The
                // chip disappears only after the caller passes back a selected map without that
                // id.
                Surface(
                    modifier = Modifier.clickable { onRemove(group.id, optionId) },
                    shape = RoundedCornerShape(14.dp),
                    color = colors.accent.copy(alpha = 0.12f),
                    border = BorderStroke(1.dp, colors.accent.copy(alpha = 0.35f)),
                ) {
                    // The trailing "×" is part of the text itself, and a single line with an
                    // ellipsis keeps chip height constant inside the scrolling row.
                    Text(
                        text = "$optionLabel  ×",
                        modifier = Modifier.padding(horizontal = 9.dp, vertical = 5.dp),
                        color = colors.accent,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
