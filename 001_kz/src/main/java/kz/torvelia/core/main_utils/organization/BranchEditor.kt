/*
 * The branch editor: the form model of a new or edited branch (BranchEditorUiModel), its check
 * and request (toUpsertRequest: a name; with a sign-in policy a window "ЧЧ:ММ"–"ЧЧ:ММ" that starts
 * before it ends and at least one day), the time zones a branch can take, and the dialog that
 * draws the model and reports edits through BranchEditorActions.
 */
package kz.torvelia.core.main_utils.organization

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.operations.OperationUpsertBranchRequest
import kz.torvelia.core.theme.optioColors

/**
 * The ids are IANA zone names. The dialog offers only these chips, and toAdminRow shows the label
 * from here when a branch's id matches one of them; otherwise it shows the label the backend sent.
 */
internal val branchTimeZoneOptions = listOf(
    BranchTimeZoneOption("Asia/Almaty", "(+05:00) Алматы"),
    BranchTimeZoneOption("Asia/Qostanay", "(+05:00) Костанай"),
    BranchTimeZoneOption("Asia/Aqtobe", "(+05:00) Актобе"),
    BranchTimeZoneOption("Asia/Aqtau", "(+05:00) Актау"),
    BranchTimeZoneOption("Asia/Oral", "(+05:00) Уральск"),
    BranchTimeZoneOption("Europe/Moscow", "(+03:00) Москва"),
)

/**
 * These are titles for days 1 to 7 by position, Monday first. The dialog turns index 0 into day 1,
 * so the stored numbers run from 1 = Пн to 7 = Вс.
 */
private val weekDays = listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс")

/**
 * Splits a minute count into hours and minutes, each printed with two digits: 540 gives "09:00",
 * 1110 gives "18:30" and 1440 gives "24:00". Null gives an empty string, so an unset window shows
 * empty fields.
 */
internal fun minuteText(minute: Int?): String = minute?.let { "%02d:%02d".format(it / 60, it % 60) }.orEmpty()

/** "9", "09:00" or "18:30" as minutes of the day; 24:00 is the day's end. */
internal fun parseMinuteOfDay(text: String): Int? {
    // Surrounding spaces are dropped before the split. An empty text gives one empty part, which
    // fails toIntOrNull below and yields null.
    val parts = text.trim().split(':')
    val hours = parts.getOrNull(0)?.toIntOrNull() ?: return null
    // Text without a colon counts as whole hours, so "9" is 540. "9:" has an empty second part and
    // yields null.
    val minutes = if (parts.size > 1) parts[1].toIntOrNull() ?: return null else 0
    // More than two parts, as in "9:00:00", yields null, and so do minutes outside 0..59.
    if (parts.size > 2 || minutes !in 0..59) return null
    // The bound lets 24:00 through as 1440 but rejects "24:30" (1470). A negative hour such as
    // "-1" gives a negative total and also yields null.
    return (hours * 60 + minutes).takeIf { it in 0..24 * 60 }
}

/** The editor's start values: the row's branch, or a new branch in Almaty time open all week. */
internal fun BranchEditorTarget.toUiModel(): BranchEditorUiModel = BranchEditorUiModel(
    name = row?.name.orEmpty(),
    city = row?.city.orEmpty(),
    address = row?.address.orEmpty(),
    timeZoneId = row?.timeZoneId ?: "Asia/Almaty",
    loginPolicyEnabled = row?.loginPolicyEnabled ?: false,
    loginWindowStart = minuteText(row?.loginWindowStartMinute),
    loginWindowEnd = minuteText(row?.loginWindowEndMinute),
    loginAllowedDays = row?.loginAllowedDays ?: listOf(1, 2, 3, 4, 5, 6, 7),
    isActive = row?.status != organizationText(OrganizationText.Blocked),
    isSaving = false,
    error = null,
    editing = row != null,
    branchCode = row?.code.orEmpty(),
)

/** The request to save, or the text of the first check that fails. */
internal fun BranchEditorUiModel.toUpsertRequest(id: String?): Result<OperationUpsertBranchRequest> {
    // The checks run in order and only the first failure is returned: the name, then the window,
    // then the days. A name made only of spaces counts as empty.
    if (name.isBlank()) {
        return Result.failure(IllegalArgumentException(localizedUiText("Укажите название филиала.", "Филиал атауын көрсетіңіз.", "Enter the branch name.", "Şube adını girin.")))
    }
    // Both ends are parsed even when the policy is off, but their values reach the request only
    // when it is on.
    val start = parseMinuteOfDay(loginWindowStart)
    val end = parseMinuteOfDay(loginWindowEnd)
    // The start must be strictly earlier than the end. A window across midnight such as
    // 22:00–06:00 (1320 ≥ 360) fails, and so do equal ends, while 09:00–24:00 (540 < 1440) passes.
    // With the policy off, bad or empty times are ignored.
    if (loginPolicyEnabled && (start == null || end == null || start >= end)) {
        return Result.failure(IllegalArgumentException(localizedUiText(
            "Окно входа: время ЧЧ:ММ, начало раньше конца.", "Кіру терезесі: уақыт СС:ММ, басы соңынан ерте.",
            "Sign-in window: time as HH:MM, start before end.", "Giriş aralığı: SS:DD biçiminde, başlangıç bitişten önce.",
        )))
    }
    // Days are required only when the policy is on; with it off, an empty list still passes.
    if (loginPolicyEnabled && loginAllowedDays.isEmpty()) {
        return Result.failure(IllegalArgumentException(localizedUiText("Выберите дни, когда разрешён вход.", "Кіруге рұқсат етілген күндерді таңдаңыз.", "Choose the days sign-in is allowed.", "Girişe izin verilen günleri seçin.")))
    }
    // Name, city and address are sent trimmed, and the time zone id is sent as chosen. Without the
    // policy both window minutes go as null, while loginAllowedDays is still sent, sorted.
    return Result.success(
        OperationUpsertBranchRequest(
            id = id, name = name.trim(), city = city.trim(), address = address.trim(), timeZoneId = timeZoneId,
            loginPolicyEnabled = loginPolicyEnabled, loginWindowStartMinute = start.takeIf { loginPolicyEnabled },
            loginWindowEndMinute = end.takeIf { loginPolicyEnabled }, loginAllowedDays = loginAllowedDays.sorted(), isActive = isActive,
        ),
    )
}

/**
 * Draws the model exactly as given and keeps no state of its own. Every edit leaves through
 * actions and returns as a new model from the caller.
 */
@Composable
internal fun BranchEditorDialog(model: BranchEditorUiModel, actions: BranchEditorActions) {
    val colors = optioColors()
    // A tap outside or back closes the dialog only while no save is running.
    Dialog(onDismissRequest = { if (!model.isSaving) actions.onClose() }) {
        Surface(Modifier.width(560.dp), shape = RoundedCornerShape(16.dp), color = colors.card) {
            Column(Modifier.padding(20.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // When editing, the title shows the branch's registry code, such as "F-02";
                // otherwise it shows the create title.
                Text(
                    if (model.editing) "${organizationText(OrganizationText.Branch)} ${model.branchCode}" else organizationText(OrganizationText.CreateBranch),
                    color = colors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold,
                )
                // Each field's test tag includes its localized label, so the tag differs with the
                // UI language.
                listOf(
                    Triple(organizationText(OrganizationText.Name), model.name, actions.onNameChange),
                    Triple(localizedUiText("Город", "Қала", "City", "Şehir"), model.city, actions.onCityChange),
                    Triple(localizedUiText("Адрес", "Мекенжай", "Address", "Adres"), model.address, actions.onAddressChange),
                ).forEach { (label, value, onChange) ->
                    OutlinedTextField(value = value, onValueChange = onChange, label = { Text(label) }, singleLine = true, modifier = Modifier.fillMaxWidth().testTag("branchField-$label"))
                }
                Text(localizedUiText("Часовой пояс", "Уақыт белдеуі", "Time zone", "Saat dilimi"), color = colors.textSecondary, fontSize = 12.sp)
                // A chip is selected only when its id equals the model's, so a zone id outside
                // branchTimeZoneOptions leaves every chip unselected.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    branchTimeZoneOptions.forEach { option ->
                        FilterChip(selected = option.id == model.timeZoneId, onClick = { actions.onTimeZoneChange(option.id) }, label = { Text(option.label) })
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(localizedUiText("Вход только в рабочие часы", "Тек жұмыс уақытында кіру", "Sign-in in working hours only", "Yalnızca çalışma saatlerinde giriş"), color = colors.textPrimary, modifier = Modifier.weight(1f))
                    Switch(checked = model.loginPolicyEnabled, onCheckedChange = actions.onLoginPolicyEnabledChange, modifier = Modifier.testTag("branchLoginPolicy"))
                }
                // The window fields and day chips are hidden while the policy is off, but the
                // model keeps their text, so switching the policy back on shows the old values.
                if (model.loginPolicyEnabled) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(value = model.loginWindowStart, onValueChange = actions.onLoginWindowStartChange, singleLine = true, label = { Text(localizedUiText("С (ЧЧ:ММ)", "Бастап (СС:ММ)", "From (HH:MM)", "Başlangıç (SS:DD)")) }, modifier = Modifier.weight(1f).testTag("branchWindowStart"))
                        OutlinedTextField(value = model.loginWindowEnd, onValueChange = actions.onLoginWindowEndChange, singleLine = true, label = { Text(localizedUiText("До (ЧЧ:ММ)", "Дейін (СС:ММ)", "To (HH:MM)", "Bitiş (SS:DD)")) }, modifier = Modifier.weight(1f).testTag("branchWindowEnd"))
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        weekDays.forEachIndexed { index, title ->
                            val day = index + 1
                            val chosen = day in model.loginAllowedDays
                            // A tap sends the whole new list: a chosen day is removed, and an
                            // unchosen one is added and the list sorted again. With Пн chosen,
                            // tapping Вс sends [1, 7].
                            FilterChip(
                                selected = chosen, label = { Text(title) },
                                onClick = { actions.onLoginAllowedDaysChange(if (chosen) model.loginAllowedDays - day else (model.loginAllowedDays + day).sorted()) },
                                modifier = Modifier.testTag("branchDay-$day"),
                            )
                        }
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(organizationText(if (model.isActive) OrganizationText.Active else OrganizationText.Blocked), color = colors.textPrimary, modifier = Modifier.weight(1f))
                    Switch(checked = model.isActive, onCheckedChange = actions.onActiveChange)
                }
                // Shows the message of the last failed check or save, if there is one.
                model.error?.let { Text(it, color = colors.danger, modifier = Modifier.testTag("branchError")) }
                // Both buttons are disabled while model.isSaving, so a second save can't start
                // before the first one returns.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                    TextButton(onClick = actions.onClose, enabled = !model.isSaving) { Text(organizationText(OrganizationText.Close)) }
                    Button(onClick = actions.onSave, enabled = !model.isSaving, modifier = Modifier.testTag("branchSave")) {
                        Text(localizedUiText("Сохранить", "Сақтау", "Save", "Kaydet"))
                    }
                }
            }
        }
    }
}
