/*
 * Builds the header strip of an inventory screen: a search field plus CSV import, CSV export,
 * price-label and add-item buttons. On non-desktop platforms these are stacked in a column; on
 * desktop they sit in a single 52dp row. The caller owns the search text and every action, and the
 * composables here only report text changes and clicks back through callbacks. On mobile the plain
 * search can be replaced by InventoryBarcodeSearch, which keeps a local selection and a scanner
 * mode in which a hardware scanner's Enter keystroke ends the entry. Import and add buttons appear
 * only when canManage is true.
 */
package kz.torvelia.core.main_utils.inventory.models

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.isDesktop
import kz.torvelia.core.main_utils.GradientOutlinedTextField
import kz.torvelia.core.main_utils.inventory.InventoryActionButton

/**
 * Search field for barcodes or item numbers with two modes. In normal mode the soft keyboard's
 * Search action submits. In scanner mode the soft keyboard stays hidden, the field text is fully
 * selected after each entry so the next scan overwrites it, and a physical Enter submits. query
 * stays the source of truth for the text, and local state only adds cursor and selection on top of
 * it.
 */
@Composable
fun InventoryBarcodeSearch(
    query: String,
    onQueryChange: (String) -> Unit,
    onSubmit: (String) -> Unit = {},
) {
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Toggled by the trailing button, and read by the key handler, finishSearch, the keyboard
    // options and the supporting text.
    var scannerInputMode by remember { mutableStateOf(false) }
    // Holds the caller's text together with a selection, starting with the cursor at the end, e.g.
    // query "ab" gives cursor 2.
    var textFieldValue by remember { mutableStateOf(TextFieldValue(query, TextRange(query.length))) }

    // Resets the local value to scanned with a mode-dependent selection and hides the soft
    // keyboard; called after a scan, after a Search action and when scanner mode turns on.
    fun finishSearch(scanned: String) {
        textFieldValue =
            TextFieldValue(
                scanned,
                if (scannerInputMode) {
                    // Selects everything, e.g. "4870001" becomes selection 0..7, so the next
                    // scanned code replaces the old one instead of being appended.
                    TextRange(0, scanned.length)
                } else {
                    // Normal typing keeps a collapsed cursor after the last character.
                    TextRange(scanned.length)
                },
            )
        keyboardController?.hide()
    }

    // Local selection is used only while its text still equals query; if the caller changed the
    // text (for example cleared it), the field is rebuilt from query with the cursor at the end,
    // so external updates always win.
    val displayValue =
        if (textFieldValue.text == query) {
            textFieldValue
        } else {
            TextFieldValue(query, TextRange(query.length))
        }

    // Restarts on each mode toggle but acts only on entering scanner mode: it focuses the field so
    // scanner keystrokes land in it, and selects the current text.
    LaunchedEffect(scannerInputMode) {
        if (scannerInputMode) {
            focusRequester.requestFocus()
            finishSearch(query)
        }
    }

    // onValueChange strips CR and LF and caps the text at 256 characters. Example: a scan arriving
    // as "4870001\r\n" becomes "4870001", and the cursor is moved to 7 because the original
    // selection no longer fits the shortened text. An unchanged value is kept as is to preserve
    // the user's selection.
    OutlinedTextField(
        value = displayValue,
        onValueChange = { value ->
            val next = value.text.filterNot { it == '\r' || it == '\n' }.take(256)
            textFieldValue = if (next == value.text) value else TextFieldValue(next, TextRange(next.length))
            onQueryChange(next)
        },
        modifier =
            Modifier
                .fillMaxWidth()
                .focusRequester(focusRequester)
                .onPreviewKeyEvent { event ->
                    // In scanner mode, Enter submits the scanned code and is consumed.
                    val isEnter = event.key == Key.Enter || event.key == Key.NumPadEnter
                    // Acting only on KeyDown gives one submission per Enter press even though both
                    // the down and up events are consumed.
                    if (scannerInputMode && isEnter && event.type == KeyEventType.KeyDown) {
                        // Reads the local text, which onValueChange has already cleaned and pushed
                        // to the caller, and finishSearch then selects it for overwriting. Blank
                        // text is not submitted.
                        val submittedValue = textFieldValue.text
                        finishSearch(submittedValue)
                        if (submittedValue.isNotBlank()) {
                            onSubmit(submittedValue)
                        }
                    }
                    // Returning true in scanner mode keeps Enter from reaching the text field at
                    // all; in normal mode Enter is passed on and triggers the Search IME action
                    // instead.
                    scannerInputMode && isEnter
                },
        label = { Text("поиск по штрих-коду/номеру ТМЦ") },
        trailingIcon = {
            TextButton(
                onClick = {
                    scannerInputMode = !scannerInputMode
                },
            ) {
                Icon(Icons.Default.QrCodeScanner, contentDescription = null)
                // An empty Spacer whose start padding leaves a 6dp gap between icon and label.
                Spacer(Modifier.padding(start = 6.dp))
                Text(if (scannerInputMode) "обычный ввод" else "сканировать")
            }
        },
        supportingText =
            if (scannerInputMode) {
                {
                    Text("Сканер считает код в поле ввода и отправит Enter автоматически.")
                }
            } else {
                // No supporting line is shown in normal mode.
                null
            },
        singleLine = true,
        keyboardOptions =
            KeyboardOptions(
                imeAction = ImeAction.Search,
                showKeyboardOnFocus = !scannerInputMode,
            ),
        keyboardActions =
            KeyboardActions(
                onSearch = {
                    finishSearch(query)
                    if (query.isNotBlank()) {
                        // The Search action submits query, the caller's current text, and skips
                        // blank input after hiding the keyboard.
                        onSubmit(query)
                    }
                },
            ),
    )
}

/**
 * Inventory header that switches layout on isDesktop(). Each button forwards its click to the
 * matching callback, and the search field reports edits through onSearchChange. canManage hides
 * the import and add buttons.
 */
@Composable
fun InventoryTop(
    searchQuery: String,
    onSearchChange: (String) -> Unit,
    canManage: Boolean = true,
    onImportClick: () -> Unit = {},
    onExportClick: () -> Unit = {},
    onLabelsClick: () -> Unit = {},
    onAddClick: () -> Unit = {},
    enableMobileBarcodeSearch: Boolean = false,
) {
    // Mobile layout; it returns early so that the desktop row below is built only on desktop.
    if (!isDesktop()) {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .drawBehind {
                        // The 0.5dp stroke is converted to pixels for the current density.
                        val strokeWidth = 0.5.dp.toPx()
                        // Centers the stroke half its width above the bottom edge so it stays
                        // inside the bounds. Example: height 100px and stroke 1.5px give y =
                        // 99.25, covering 98.5 to 100.
                        val y = size.height - strokeWidth / 2
                        drawLine(
                            color = Color(0xFF18779C),
                            start = Offset(0f, y),
                            end = Offset(size.width, y),
                            strokeWidth = strokeWidth,
                        )
                    }.padding(
                        bottom = 8.dp,
                    ),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            if (enableMobileBarcodeSearch) {
                // onSubmit is left at its default here, so this field only reports text changes
                // through onSearchChange.
                InventoryBarcodeSearch(searchQuery, onSearchChange)
            } else {
                GradientOutlinedTextField(
                    value = searchQuery,
                    onValueChange = onSearchChange,
                    placeholder =
                        localizedUiText(
                            ru = "поиск ТМЦ...",
                            kk = "ТМҚ іздеу...",
                            en = "Search inventory...",
                            tr = "Stok ara...",
                        ),
                    modifier = Modifier.fillMaxWidth().height(40.dp),
                )
            }
            // Each button sits in a Box of weight 1, so the row splits evenly. Without canManage,
            // the export button alone takes the full width.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (canManage) {
                    Box(modifier = Modifier.weight(1f)) {
                        InventoryActionButton(
                            text =
                                localizedUiText(
                                    ru = "Импорт CSV",
                                    kk = "CSV импорттау",
                                    en = "Import CSV",
                                    tr = "CSV içe aktar",
                                ),
                            primary = false,
                            icon = Icons.Default.CloudUpload,
                            onClick = onImportClick,
                        )
                    }
                }
                Box(modifier = Modifier.weight(1f)) {
                    InventoryActionButton(
                        text =
                            localizedUiText(
                                ru = "Экспорт CSV",
                                kk = "CSV экспорттау",
                                en = "Export CSV",
                                tr = "CSV dışa aktar",
                            ),
                        primary = false,
                        icon = Icons.Default.CloudUpload,
                        onClick = onExportClick,
                    )
                }
            }
            // The second row pairs price labels with the primary add button, which is hidden when
            // canManage is false.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(modifier = Modifier.weight(1f)) {
                    InventoryActionButton(
                        text =
                            localizedUiText(
                                ru = "Ценники",
                                kk = "Баға белгілері",
                                en = "Price labels",
                                tr = "Fiyat etiketleri",
                            ),
                        primary = false,
                        icon = Icons.Default.CloudUpload,
                        onClick = onLabelsClick,
                    )
                }
                if (canManage) {
                    Box(modifier = Modifier.weight(1f)) {
                        InventoryActionButton(
                            text =
                                localizedUiText(
                                    ru = "Новый ТМЦ",
                                    kk = "Жаңа ТМҚ",
                                    en = "New inventory item",
                                    tr = "Yeni stok kalemi",
                                ),
                            primary = true,
                            icon = Icons.Default.Add,
                            onClick = onAddClick,
                        )
                    }
                }
            }
        }
        return
    }

    // Desktop layout: the bottom line is drawn before the horizontal padding, so it spans the full
    // width, and SpaceBetween pushes the 250dp search field to the left and the button group to
    // the right.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(52.dp)
                .drawBehind {
                    val strokeWidth = 0.5.dp.toPx()
                    val y = size.height - strokeWidth / 2
                    drawLine(
                        color = Color(0xFF18779C),
                        start = Offset(0f, y),
                        end = Offset(size.width, y),
                        strokeWidth = strokeWidth,
                    )
                }.padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        GradientOutlinedTextField(
            value = searchQuery,
            onValueChange = onSearchChange,
            placeholder =
                localizedUiText(
                    ru = "поиск...",
                    kk = "іздеу...",
                    en = "search...",
                    tr = "ara...",
                ),
            modifier = Modifier.width(250.dp),
        )
        // The buttons are grouped in their own row so SpaceBetween treats them as one block with
        // 8dp gaps inside it.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (canManage) {
                InventoryActionButton(
                    text =
                        localizedUiText(
                            ru = "Импортировать",
                            kk = "Импорттау",
                            en = "Import",
                            tr = "İçe aktar",
                        ),
                    primary = false,
                    icon = Icons.Default.CloudUpload,
                    onClick = onImportClick,
                )
            }
            InventoryActionButton(
                text =
                    localizedUiText(
                        ru = "Скачать CSV",
                        kk = "CSV жүктеп алу",
                        en = "Download CSV",
                        tr = "CSV indir",
                    ),
                primary = false,
                icon = Icons.Default.CloudUpload,
                onClick = onExportClick,
            )
            InventoryActionButton(
                text =
                    localizedUiText(
                        ru = "Ценники",
                        kk = "Баға белгілері",
                        en = "Price labels",
                        tr = "Fiyat etiketleri",
                    ),
                primary = false,
                icon = Icons.Default.CloudUpload,
                onClick = onLabelsClick,
            )
            // As on mobile, the primary add button appears only for users who can manage
            // inventory.
            if (canManage) {
                InventoryActionButton(
                    text =
                        localizedUiText(
                            ru = "Добавить элемент",
                            kk = "Элемент қосу",
                            en = "Add item",
                            tr = "Öğe ekle",
                        ),
                    primary = true,
                    icon = Icons.Default.Add,
                    onClick = onAddClick,
                )
            }
        }
    }
}
