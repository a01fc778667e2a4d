/*
 * Drives USB thermal receipt printing from Compose: a settings screen edits a PrinterConfig and
 * picks a device, a button prints an electronic receipt on demand, and a non-UI function
 * auto-prints after a sale. Both print paths fetch the receipt document through OptioOperationsApi
 * and reject it when its organizationId differs from the current session. They map the document's
 * rows into ThermalReceiptRow values and hand the resulting ThermalReceipt and config to
 * ReceiptPrinter.print, along with a lambda that checks the session token is unchanged. Screen
 * state (busy, message, copy flag) lives in MutableState passed into suspend helpers, which set
 * busy before work and clear it in finally. Outcomes are PrintResult values that safePrint turns
 * into localized messages, or null for SKIPPED.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kz.torvelia.auth.api.OptioSessionStore
import kz.torvelia.core.i18n.OptioLanguage
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.receipt.rows

@Composable
fun RetailReceiptPrinterSettings(printer: ReceiptPrinter) {
    val lang = OptioStrings.currentLanguage
    val scope = rememberCoroutineScope()
    // Keyed on printer, so a different printer instance reloads its stored config; chip and switch
    // edits change only this in-memory copy until Save passes it to savePrinterSettings.
    val configState = remember(printer) { mutableStateOf(printer.loadConfig()) }
    val devices = remember { mutableStateOf<List<ReceiptPrinterDevice>>(emptyList()) }
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    // Runs refreshDevices once per printer instance, so the device list fills on first composition
    // without a tap.
    LaunchedEffect(printer) {
        retailReceiptPrinterSettingsRefreshJob(printer, busy, devices, configState)
    }
    // The selected deviceId must appear in the current list: if the saved device is absent after a
    // refresh, both Save and Test print stay disabled until another chip is chosen.
    val canPrint = !busy.value && devices.value.any { it.id == configState.value.deviceId }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            text = settingsLabel(lang, "Принтер чеков", "Чек принтері"),
            style = MaterialTheme.typography.titleMedium,
        )
        Text(text = "USB · TSPL", style = MaterialTheme.typography.bodySmall)
        if (devices.value.isEmpty()) {
            Text(text = settingsLabel(lang, "Подключите принтер TSPL по USB.", "TSPL принтерін USB арқылы қосыңыз."))
        }
        // Selection is by id equality, so each chip writes its device.id into the config and shows
        // as selected when the ids match.
        devices.value.forEach { device ->
            val selected = configState.value.deviceId == device.id
            FilterChip(
                selected = selected,
                onClick = { configState.value = configState.value.copy(deviceId = device.id) },
                label = { Text(device.name) },
                enabled = !busy.value,
            )
        }
        OutlinedButton(
            onClick = { scope.launch { retailReceiptPrinterSettingsRefreshJob(printer, busy, devices, configState) } },
            enabled = !busy.value,
        ) { Text(settingsLabel(lang, "Обновить список", "Тізімді жаңарту")) }
        Text(text = settingsLabel(lang, "Ширина бумаги", "Қағаз ені"))
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Iterates every ReceiptPaper constant in declaration order, labelled by its mm value.
            ReceiptPaper.entries.forEach { paper ->
                FilterChip(
                    selected = configState.value.paper == paper,
                    onClick = { configState.value = configState.value.copy(paper = paper) },
                    label = { Text("${paper.mm} мм") },
                    enabled = !busy.value,
                )
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(settingsLabel(lang, "Печатать после продажи", "Сатылымнан кейін басып шығару"))
            Switch(
                checked = configState.value.autoPrint,
                onCheckedChange = { configState.value = configState.value.copy(autoPrint = it) },
                enabled = !busy.value,
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(settingsLabel(lang, "Печатать логотип", "Логотипті басып шығару"))
            Switch(
                checked = configState.value.printLogo,
                onCheckedChange = { configState.value = configState.value.copy(printLogo = it) },
                enabled = !busy.value,
            )
        }
        Text(text = settingsLabel(lang, "Количество копий", "Көшірме саны"))
        // Only 1 to 3 copies are offered; a loaded config holding any other count shows no chip
        // selected.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            (1..3).forEach { copies ->
                FilterChip(
                    selected = configState.value.copies == copies,
                    onClick = { configState.value = configState.value.copy(copies = copies) },
                    label = { Text(copies.toString()) },
                    enabled = !busy.value,
                )
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The config is captured at click time and busy is set before launching, so the
            // buttons disable on the next recomposition; clearing busy again is left to
            // savePrinterSettings.
            Button(
                onClick = {
                    val target = configState.value
                    busy.value = true
                    scope.launch {
                        saveRetailReceiptPrinterSettings(printer, busy, message, lang, target)
                    }
                },
                enabled = canPrint,
            ) { Text(retailUiText(RetailUiText.Save, lang)) }
            OutlinedButton(
                onClick = {
                    val target = configState.value
                    val session = OptioSessionStore.context.value
                    busy.value = true
                    scope.launch {
                        printRetailReceiptTest(lang, printer, target, session, message, busy)
                    }
                },
                enabled = canPrint,
            ) { Text(settingsLabel(lang, "Тестовая печать", "Сынақ басып шығару")) }
        }
        message.value?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    }
}

/**
 * Delegates to printerText: Kazakh text for Kk, Russian for any other language.
 */
private fun settingsLabel(lang: OptioLanguage, ru: String, kk: String): String =
    printerText(lang, ru, kk)

/**
 * Sets busy, replaces the list with printer.devices(), and auto-selects a device only when exactly
 * one is found and none is chosen. Example: a single device with a blank deviceId becomes
 * selected, while two devices leave the config unchanged. If devices() throws, finally still
 * clears busy and the exception reaches the caller.
 */
internal suspend fun refreshDevices(
    printer: ReceiptPrinter,
    busy: MutableState<Boolean>,
    devices: MutableState<List<ReceiptPrinterDevice>>,
    config: MutableState<PrinterConfig>,
) {
    busy.value = true
    try {
        devices.value = printer.devices()
        // singleOrNull gives null both for an empty list and for more than one device.
        val only = devices.value.singleOrNull()
        if (config.value.deviceId.isBlank() && only != null) {
            config.value = config.value.copy(deviceId = only.id)
        }
    } finally {
        busy.value = false
    }
}

/**
 * Returns SKIPPED without any network call when there is no platform printer, auto-print is off,
 * no device is set, or there is no session.
 */
suspend fun autoPrintElectronicReceipt(receiptId: String): PrintResult {
    val printer = platformReceiptPrinter() ?: return PrintResult.SKIPPED
    val config = printer.loadConfig()
    if (!config.autoPrint || config.deviceId.isBlank()) return PrintResult.SKIPPED
    val session = OptioSessionStore.context.value ?: return PrintResult.SKIPPED
    // The language is read once, so a language change mid-print does not affect this receipt.
    val kk = OptioStrings.currentLanguage == OptioLanguage.Kk
    return try {
        val document = OptioOperationsApi().getRetailReceiptDocument(receiptId).getOrNull()
            ?: return PrintResult.INVALID_RECEIPT
        if (document.organizationId != session.organizationId) return PrintResult.INVALID_RECEIPT
        // The token is re-checked after the suspending fetch, so a session that changed meanwhile
        // skips printing.
        if (OptioSessionStore.context.value?.token != session.token) return PrintResult.SKIPPED
        // The claim comes after the document checks, so a rejected document never reaches it; a
        // false claim for this organization and receipt yields SKIPPED.
        if (!printer.claimAutoPrint(session.organizationId, receiptId)) return PrintResult.SKIPPED
        val receipt = ThermalReceipt(
            document.rows(kk).map {
                ThermalReceiptRow(it.label, it.value, it.bold, it.centered)
            },
        )
        // The lambda reports whether the session token still equals the one captured at the start.
        printer.print(receipt, config) {
            OptioSessionStore.context.value?.token == session.token
        }
    } catch (throwable: CancellationException) {
        throw throwable
    } catch (_: Exception) {
        PrintResult.UNCERTAIN
    }
}

@Composable
fun RetailElectronicThermalPrint(
    receiptId: String,
    returnId: String?,
    history: Boolean,
    autoPrintPending: Boolean,
) {
    // remember keeps the first lookup, and a null printer makes the composable render nothing.
    val printer = remember { platformReceiptPrinter() } ?: return
    val lang = OptioStrings.currentLanguage
    val scope = rememberCoroutineScope()
    val api = remember { OptioOperationsApi() }
    // Loaded once per receiptId and printer, so settings saved later are not seen until a key
    // changes.
    val config = remember(receiptId, printer) { printer.loadConfig() }
    // busy, copyAllowed and message reset whenever the receipt or return id changes.
    val busy = remember(receiptId, returnId) { mutableStateOf(false) }
    val copyAllowed = remember(receiptId, returnId) { mutableStateOf(false) }
    val message = remember(receiptId, returnId) { mutableStateOf<String?>(null) }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The button is disabled while a print runs or while auto-print is pending, so a manual
        // print cannot start alongside the automatic one.
        OutlinedButton(
            onClick = {
                scope.launch {
                    retailElectronicThermalPrintJob(
                        lang,
                        busy,
                        config,
                        api,
                        receiptId,
                        returnId,
                        history,
                        printer,
                        copyAllowed,
                        message,
                    )
                }
            },
            enabled = !busy.value && !autoPrintPending,
        ) {
            Text(
                if (copyAllowed.value || history) {
                    printerText(lang, "Термопринтер · копия", "Термопринтер · көшірме")
                } else {
                    printerText(lang, "Печать на термопринтере", "Термопринтерде басып шығару")
                },
            )
        }
        message.value?.let {
            Text(text = it, style = MaterialTheme.typography.bodySmall)
        }
    }
}

internal suspend fun printRetailElectronicThermal(
    lang: OptioLanguage,
    busy: MutableState<Boolean>,
    config: PrinterConfig,
    api: OptioOperationsApi,
    receiptId: String,
    returnId: String?,
    history: Boolean,
    printer: ReceiptPrinter,
    copyAllowed: MutableState<Boolean>,
    message: MutableState<String?>,
) {
    // This guard catches a second tap that launches before recomposition has disabled the button.
    if (busy.value) return
    // With no session the function returns silently and leaves the message unchanged.
    val session = OptioSessionStore.context.value ?: return
    busy.value = true
    try {
        // Every early return inside the block passes through safePrint, so each outcome becomes a
        // message.
        message.value = safePrint(lang) {
            if (config.deviceId.isBlank()) {
                return@safePrint PrintResult.UNAVAILABLE
            }
            val document = api.getRetailReceiptDocument(receiptId, returnId).getOrNull()
                ?: return@safePrint PrintResult.INVALID_RECEIPT
            if (document.organizationId != session.organizationId) return@safePrint PrintResult.INVALID_RECEIPT
            // The third argument marks the output as a copy. Example: the first tap returns
            // SENT_TO_DEVICE and sets copyAllowed, so the second tap passes true.
            val printed = document.rows(lang == OptioLanguage.Kk, history || copyAllowed.value)
            val receipt = ThermalReceipt(
                printed.map { ThermalReceiptRow(it.label, it.value, it.bold, it.centered) },
            )
            val result = printer.print(receipt, config) {
                OptioSessionStore.context.value?.token == session.token
            }
            // UNCERTAIN also sets the flag, so a retry after an unconfirmed print is printed as a
            // copy.
            if (result == PrintResult.SENT_TO_DEVICE || result == PrintResult.UNCERTAIN) {
                copyAllowed.value = true
            }
            result
        }
    } finally {
        busy.value = false
    }
}

// Runs a print job and turns its outcome into a user-facing message; failures count as uncertain.
internal suspend fun safePrint(lang: OptioLanguage, run: suspend () -> PrintResult): String? {
    val result = try {
        run()
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (_: Exception) {
        PrintResult.UNCERTAIN
    }
    // The when is used as a value, so it must cover every PrintResult constant; a new constant
    // needs a branch here.
    return when (result) {
        // SKIPPED returns null, which clears any earlier message.
        PrintResult.SKIPPED -> null
        PrintResult.SENT_TO_DEVICE -> printerText(
            lang,
            "Данные отправлены. Проверьте бумагу.",
            "Деректер жіберілді. Қағазды тексеріңіз.",
        )
        PrintResult.UNAVAILABLE -> printerText(
            lang,
            "Принтер недоступен. Проверьте USB и настройки.",
            "Принтер қолжетімсіз. USB мен баптауларды тексеріңіз.",
        )
        PrintResult.INVALID_RECEIPT -> printerText(
            lang,
            "Чек недоступен для печати.",
            "Чекті басып шығару мүмкін емес.",
        )
        PrintResult.UNCERTAIN -> printerText(
            lang,
            "Печать не подтверждена. Проверьте бумагу перед повтором.",
            "Басып шығару расталмады. Қайталамас бұрын қағазды тексеріңіз.",
        )
    }
}

/**
 * Any language other than Kk gets the Russian text.
 */
private fun printerText(lang: OptioLanguage, ru: String, kk: String): String =
    if (lang == OptioLanguage.Kk) kk else ru
