/*
 * Lets a user pick which columns of a table card are shown, and keeps that choice for each user and
 * organization. rememberPersonalTableView builds a storage key from the session user id, the
 * organization id in the fresh bootstrap data (else the session's), and the caller's view key. It
 * then seeds a PersonalTableViewState from PersonalTableViewStore, or from the default and required
 * columns when nothing is stored. PersonalTableViewButton opens an editor: a fixed-width dialog on
 * desktop and a bottom sheet elsewhere. Both editors show the same list of visible and hidden
 * columns and call toggle and reset on the shared state. encode and decode turn the ordered visible
 * ids into a tab-separated string and back, and localizedTitle translates known Russian column
 * titles.
 */
package kz.torvelia.core.main_utils.table

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import kz.torvelia.core.isDesktop
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.theme.optioColors

/** Joins the visible column ids with tabs; tabs inside ids become spaces. */
fun encodePersonalTableView(view: SavedPersonalTableView): String =
    view.orderedVisibleIds.joinToString("\t") { it.replace('\t', ' ') }

/** Parses a tab-separated id list; returns null when no usable id remains. */
fun decodePersonalTableView(raw: String): SavedPersonalTableView? {
    // Each piece is trimmed, blank pieces are dropped, and duplicates are removed, keeping the
    // first occurrence and its position. For example, "a\t b\t\ta" gives [a, b]. The encoder turns
    // a tab inside an id into a space, so such an id decodes with a space in its place.
    val ids = raw.split('\t')
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .distinct()
    // An empty string, or one holding only tabs and whitespace, yields null rather than a view
    // with no columns.
    return ids.takeIf { it.isNotEmpty() }?.let { SavedPersonalTableView(it) }
}

/**
 * Returns a state object that is remembered per storage key and column list. The organization id
 * and user id are read again on every recomposition, so a sign-in change or an organization change
 * produces a new key and therefore a new state.
 */
@Composable
fun rememberPersonalTableView(
    viewKey: String,
    columns: List<PersonalTableColumn>,
): PersonalTableViewState {
    // When the bootstrap data is not fresh, the signed-in session's organization id is taken.
    // Falls back to an empty string when neither is known. The placeholder below then stands in
    // for it.
    val organizationId = OperationsBootstrapCache.currentDataIfFresh()?.profile?.organization?.id
        ?: OptioCoreSessionStore.organizationId.value ?: ""
    val userId = OptioCoreSessionStore.userId.value ?: ""
    // The saved view is scoped per user and organization.
    val storageKey = remember(viewKey, organizationId, userId) {
        // Blank parts are replaced so the key always has three colon-joined parts. For example,
        // user "u1", a blank organization and view key "products" give "u1:local-org:products".
        listOf(
            userId.ifBlank { "local-user" },
            organizationId.ifBlank { "local-org" },
            viewKey,
        ).joinToString(":")
    }
    // remember compares its keys by equality. A column list that is equal in content keeps the
    // same state, while a list that differs in any element builds a new state and replaces the
    // previous object.
    return remember(storageKey, columns) {
        // Required columns count as defaults even when they are not marked defaultVisible. The
        // order follows the columns list. A stored view, if present, is used in place of these
        // defaults.
        val defaults = columns.filter { it.defaultVisible || it.required }.map { it.id }
        PersonalTableViewState(
            columns,
            PersonalTableViewStore.load(storageKey)?.orderedVisibleIds ?: defaults,
            storageKey,
        )
    }
}

/**
 * When compact is true, the button is a gear icon with the same accessibility label as the text
 * button. Otherwise it is an outlined text button.
 */
@Composable
fun PersonalTableViewButton(
    state: PersonalTableViewState,
    compact: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // This open flag belongs to this button instance only. It survives recomposition, but it
    // resets to closed when the button leaves composition.
    var open by remember { mutableStateOf(false) }
    if (compact) {
        IconButton(onClick = { open = true }, modifier = modifier) {
            Icon(
                Icons.Filled.Settings,
                contentDescription = localizedUiText("Поля карточки", "Карточка өрістері", "Card fields", "Kart alanlari"),
            )
        }
    } else {
        OutlinedButton(onClick = { open = true }, modifier = modifier) {
            Text(localizedUiText("Поля карточки", "Карточка өрістері", "Card fields", "Kart alanlari"))
        }
    }
    // The editor is composed only while the flag is set, and every dismissal path clears it. Edits
    // go straight to state, so closing is the only thing Done or the close icon does; there is no
    // separate cancel.
    if (open) {
        PersonalTableViewEditor(state, onDismiss = { open = false })
    }
}

/**
 * The opt-in is needed for ModalBottomSheet, which the non-desktop branch uses.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PersonalTableViewEditor(
    state: PersonalTableViewState,
    onDismiss: () -> Unit,
) {
    // Desktop gets a centered dialog with a header, the column list and a footer. Other platforms
    // get a bottom sheet with a hint text and full-width buttons.
    if (isDesktop()) {
        val colors = optioColors()
        // Turning off usePlatformDefaultWidth lets the Surface's own 640 dp width apply instead of
        // the platform's default dialog width.
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            // The height is capped at 720 dp. The list inside has its own 520 dp cap, which leaves
            // room for the header and footer rows.
            Surface(
                modifier = Modifier
                    .width(640.dp)
                    .heightIn(max = 720.dp),
                shape = RoundedCornerShape(8.dp),
                color = colors.panelAlt,
                border = BorderStroke(1.dp, colors.border),
            ) {
                PersonalTableViewEditorBody(colors, state, onDismiss).invoke()
            }
        }
    } else {
        // Swiping the sheet away or tapping the scrim calls the same onDismiss as Done, so both
        // paths close it in the same way.
        ModalBottomSheet(onDismissRequest = onDismiss) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 24.dp),
            ) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        localizedUiText("Поля карточки", "Карточка өрістері", "Card fields", "Kart alanlari"),
                        modifier = Modifier.weight(1f),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    IconButton(onClick = onDismiss) {
                        Icon(Icons.Filled.Close, contentDescription = null)
                    }
                }
                // The hint appears only in the bottom sheet; the desktop dialog has no such line.
                Text(
                    localizedUiText(
                        "Оставьте только данные, которые нужны в работе.",
                        "Жұмысқа қажет деректерді ғана қалдырыңыз.",
                        "Keep only the data you need for work.",
                        "Yalnizca isiniz icin gereken verileri birakin.",
                    ),
                    color = optioColors().textSecondary,
                    fontSize = 13.sp,
                )
                PersonalTableViewEditorContent(state, desktop = false)
                Button(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) {
                    Text(localizedUiText("Готово", "Дайын", "Done", "Tamam"))
                }
                // On mobile, reset sits below Done and is full width. As on desktop, it applies
                // the defaults without closing the sheet.
                TextButton(onClick = state::reset, modifier = Modifier.fillMaxWidth()) {
                    Text(localizedUiText("По умолчанию", "Әдепкі бойынша", "Default", "Varsayılan"))
                }
            }
        }
    }
}

/**
 * Lists the visible columns first and the hidden ones after them. Toggling a row moves it to the
 * other section on the next recomposition, because both lists are derived from state each time.
 */
@Composable
internal fun PersonalTableViewEditorContent(
    state: PersonalTableViewState,
    desktop: Boolean,
) {
    val c = optioColors()
    // Hidden columns keep the order of state.columns. Visible ones come from state.visibleColumns,
    // which may carry the user's own ordering.
    val hidden = state.columns.filterNot { state.isVisible(it.id) }
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = if (desktop) 520.dp else 460.dp),
        contentPadding = PaddingValues(horizontal = if (desktop) 18.dp else 0.dp, vertical = 10.dp),
    ) {
        // Every item has a key, and LazyColumn needs those keys to be unique. The visible: and
        // hidden: prefixes keep a column's key from clashing with itself if the two lists ever
        // disagree.
        item(key = "visible-title") {
            Text(
                localizedUiText("Видимые поля", "Көрінетін өрістер", "Visible fields", "Gorunur alanlar"),
                color = c.text,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // Rows are keyed by column id, so they keep their identity when the order or contents of
        // the list change.
        itemsIndexed(state.visibleColumns, key = { _, column -> "visible:${column.id}" }) { index, column ->
            // Required columns can't be hidden here; the arrows change the user's column order.
            PersonalTableColumnRow(column, visible = true, visibleIndex = index, state = state, colors = c)
        }
        // The header is skipped when every column is visible, so the list ends with the visible
        // rows.
        if (hidden.isNotEmpty()) {
            item(key = "hidden-title") { HiddenColumnsHeader(hidden, c) }
        }
        // Hidden rows are always enabled, so any hidden column can be made visible again,
        // including a required one that a stored view left out.
        items(hidden, key = { "hidden:${it.id}" }) { column ->
            Row(
                Modifier.fillMaxWidth().clickable(onClick = ToggleColumnAction(state, column)).padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Checked is fixed to false. Tapping the row calls the same toggle as the visible
                // rows, which moves the column up into the visible section.
                Checkbox(checked = false, onCheckedChange = null)
                Text(
                    column.localizedTitle(),
                    color = c.text,
                    fontSize = 13.sp,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/** Maps built-in Russian column titles onto the active UI language. */
fun PersonalTableColumn.localizedTitle(): String = when (title) {
    "Код" -> localizedUiText("Код", "Код", "Code", "Kod")
    "Товар" -> localizedUiText("Товар", "Тауар", "Product", "Ürün")
    "Цена" -> localizedUiText("Цена", "Бағасы", "Price", "Fiyat")
    "Закупочная цена" -> localizedUiText("Закупочная цена", "Сатып алу бағасы", "Purchase price", "Alış fiyatı")
    "Маржа" -> localizedUiText("Маржа", "Маржа", "Margin", "Marj")
    "Статус" -> localizedUiText("Статус", "Мәртебе", "Status", "Durum")
    "БИН/ИИН" -> localizedUiText("БИН/ИИН", "БСН/ЖСН", "BIN/IIN", "BIN/IIN")
    "Адрес" -> localizedUiText("Адрес", "Мекенжай", "Address", "Adres")
    "Контактное лицо" -> localizedUiText("Контактное лицо", "Байланыс тұлғасы", "Contact person", "Iletisim kisisi")
    "Телефон" -> localizedUiText("Телефон", "Телефон", "Phone", "Telefon")
    "Дата" -> localizedUiText("Дата", "Күні", "Date", "Tarih")
    "Контрагент" -> localizedUiText("Контрагент", "Контрагент", "Counterparty", "Karşı taraf")
    "Склад" -> localizedUiText("Склад", "Қойма", "Warehouse", "Depo")
    "Сумма" -> localizedUiText("Сумма", "Сома", "Amount", "Tutar")
    "Ответственный" -> localizedUiText("Ответственный", "Жауапты", "Owner", "Sorumlu")
    "Последний вход" -> localizedUiText("Последний вход", "Соңғы кіру", "Last sign-in", "Son giris")
    "Доступно" -> localizedUiText("Доступно", "Қолжетімді", "Available", "Kullanılabilir")
    "Минимум" -> localizedUiText("Минимум", "Минимум", "Minimum", "Minimum")
    "Общий остаток" -> localizedUiText("Общий остаток", "Жалпы қалдық", "Total stock", "Toplam stok")
    "Максимум" -> localizedUiText("Максимум", "Максимум", "Maximum", "Maksimum")
    "Складов" -> localizedUiText("Складов", "Қойма", "Warehouses", "Depolar")
    "Долг" -> localizedUiText("Долг", "Қарыз", "Debt", "Borc")
    "Статус договора" -> localizedUiText("Статус договора", "Келісімшарт мәртебесі", "Contract status", "Sozlesme durumu")
    "Номер" -> localizedUiText("Номер", "Нөмір", "Number", "Numara")
    "Отдел" -> localizedUiText("Отдел", "Бөлім", "Department", "Departman")
    "Роль" -> localizedUiText("Роль", "Рөл", "Role", "Rol")
    "Прав" -> localizedUiText("Прав", "Құқық", "Permissions", "Izinler")
    "Статус профиля" -> localizedUiText("Статус профиля", "Профиль мәртебесі", "Profile status", "Profil durumu")
    "Доступ" -> localizedUiText("Доступ", "Қолжетімділік", "Access", "Erisim")
    "Договор" -> localizedUiText("Договор", "Келісімшарт", "Contract", "Sozlesme")
    "Позиций" -> localizedUiText("Позиций", "Позициялар", "Items", "Kalemler")
    "Комментарий" -> localizedUiText("Комментарий", "Пікір", "Comment", "Yorum")
    "Резерв" -> localizedUiText("Резерв", "Резерв", "Reserved", "Rezerve")
    "Дата обновления" -> localizedUiText("Дата обновления", "Жаңартылған күні", "Updated", "Güncellenme tarihi")
    "Дата создания" -> localizedUiText("Дата создания", "Жасалған күні", "Created", "Olusturma tarihi")
    "Статус аккаунта" -> localizedUiText("Статус аккаунта", "Аккаунт мәртебесі", "Account status", "Hesap durumu")
    "Ответственный/филиал" -> localizedUiText("Ответственный/филиал", "Жауапты/филиал", "Owner/branch", "Sorumlu/şube")
    "Низкий остаток" -> localizedUiText("Низкий остаток", "Төмен қалдық", "Low stock", "Düşük stok")
    "Дата рождения" -> localizedUiText("Дата рождения", "Туған күні", "Date of birth", "Dogum tarihi")
    "Кредитный лимит" -> localizedUiText("Кредитный лимит", "Несие лимиті", "Credit limit", "Kredi limiti")
    "Дата договора" -> localizedUiText("Дата договора", "Келісімшарт күні", "Contract date", "Sozlesme tarihi")
    "Тип" -> localizedUiText("Тип", "Түрі", "Type", "Tur")
    "ФИО" -> localizedUiText("ФИО", "Аты-жөні", "Full name", "Ad soyad")
    "Риск" -> localizedUiText("Риск", "Тәуекел", "Risk", "Risk")
    "Склад назначения" -> localizedUiText("Склад назначения", "Мақсатты қойма", "Destination warehouse", "Hedef depo")
    "Название" -> localizedUiText("Название", "Атауы", "Name", "Ad")
    "Филиал" -> localizedUiText("Филиал", "Филиал", "Branch", "Sube")
    "Стоимость" -> localizedUiText("Стоимость", "Құны", "Value", "Değer")
    "Единица" -> localizedUiText("Единица", "Өлшем бірлігі", "Unit", "Birim")
    "Отсрочка" -> localizedUiText("Отсрочка", "Кейінге қалдыру", "Payment term", "Odeme vadesi")
    "Филиалы" -> localizedUiText("Филиалы", "Филиалдар", "Branches", "Subeler")
    "Штрихкод" -> localizedUiText("Штрихкод", "Штрихкод", "Barcode", "Barkod")
    else -> title
}
