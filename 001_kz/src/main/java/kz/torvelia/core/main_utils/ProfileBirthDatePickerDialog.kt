/*
 * Renders the body of a birth-date picker dialog: a header showing a localized title and the
 * current draft date, month navigation buttons, a bordered calendar grid, and cancel/confirm
 * buttons. All parts share one `MutableState` draft date: the arrow buttons replace it with a
 * month-shifted copy, the grid receives it as well, and confirming reports its formatted text
 * before closing. The month title and cell list are fixed constructor values, so the caller must
 * supply new ones for the grid to show a different month.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.YearMonth
import kz.torvelia.core.i18n.OptioLanguage
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.theme.OptioThemeColors
import kz.torvelia.core.theme.optioColors

/**
 * Holds every input the dialog body needs so an instance can be passed wherever a composable
 * lambda is expected.
 */
internal class ProfileBirthDatePickerDialogBody(
    private val colors: OptioThemeColors,
    private val draft: MutableState<ProfileCalendarDate>,
    private val monthTitle: String,
    private val cells: List<Int?>,
    private val onDismiss: () -> Unit,
    private val onSelected: (String) -> Unit
) {
    /**
     * The `invoke` operator lets callers write `instance()` inside composition, exactly as they
     * would call a composable function.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(3.dp)
                ) {
                    Text(
                        profileLocalized("Birth date", "Дата рождения", "Туған күні", "Doğum tarihi"),
                        color = colors.textPrimary,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // Reading `draft.value` during composition subscribes this text to the state,
                    // so every month shift or grid selection redraws the header.
                    Text(
                        draft.value.formatted(),
                        color = colors.accent,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                // Previous / next month
                ProfileCalendarNavButton("‹") {
                    // `shiftMonth` returns a new date that is assigned back to the state; the
                    // assignment is what triggers recomposition.
                    draft.value = shiftMonth(draft.value, -1)
                }
                ProfileCalendarNavButton("›") {
                    draft.value = shiftMonth(draft.value, 1)
                }
            }

            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                color = colors.cardStrong,
                border = BorderStroke(1.dp, colors.border)
            ) {
                // The draft is passed through so the grid can read or replace it. `monthTitle` and
                // `cells` are used exactly as constructed and are not recomputed from the draft
                // here.
                ProfileBirthDatePickerDialogContent(monthTitle, colors, cells, draft)
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Cancel only dismisses, so changes to the draft are never reported to
                // `onSelected`.
                OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier
                        .weight(1f)
                        .height(50.dp),
                    content = {
                        ProfileBirthDatePickerCancelLabel()
                    }
                )
                // `onSelected` receives the same formatted string shown in the header, and it runs
                // before `onDismiss`, so the value is delivered before the dialog closes.
                Button(
                    onClick = {
                        onSelected(draft.value.formatted())
                        onDismiss()
                    },
                    modifier = Modifier
                        .weight(1f)
                        .height(50.dp),
                    content = {
                        ProfileBirthDatePickerConfirmLabel()
                    }
                )
            }
        }
    }
}

/**
 * The birth date picker as a dialog. It starts from [initial] ("dd.MM.yyyy"), or from 1 January
 * 1990 when that is blank or unreadable, and reports the confirmed date in the same form.
 */
@Composable
internal fun ProfileBirthDatePickerDialog(
    initial: String,
    onSelected: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = optioColors()
    val draft = remember { mutableStateOf(parseProfileCalendarDate(initial) ?: ProfileCalendarDate(1, 1, 1990)) }
    val month = YearMonth.of(draft.value.year, draft.value.month)
    // Monday-first grid: empty cells before the 1st, then the days of the month.
    val cells = List(month.atDay(1).dayOfWeek.value - 1) { null } + (1..month.lengthOfMonth()).toList()
    AdaptiveFormContainer(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier.widthIn(max = 420.dp).fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = colors.panel,
            border = BorderStroke(1.dp, colors.border),
        ) {
            ProfileBirthDatePickerDialogBody(colors, draft, profileMonthTitle(draft.value), cells, onDismiss, onSelected)()
        }
    }
}

/** "dd.MM.yyyy" to a calendar date; null when the text is not a real date. */
internal fun parseProfileCalendarDate(text: String): ProfileCalendarDate? {
    val parts = text.trim().split('.').mapNotNull { it.toIntOrNull() }
    if (parts.size != 3) return null
    val (day, month, year) = parts
    if (month !in 1..12 || year < 1900) return null
    return ProfileCalendarDate(day, month, year).takeIf { day in 1..YearMonth.of(year, month).lengthOfMonth() }
}

/** The same day in the month [delta] months away; a day past that month's end becomes its last day. */
internal fun shiftMonth(date: ProfileCalendarDate, delta: Int): ProfileCalendarDate {
    val month = YearMonth.of(date.year, date.month).plusMonths(delta.toLong())
    return ProfileCalendarDate(date.day.coerceAtMost(month.lengthOfMonth()), month.monthValue, month.year)
}

private fun profileMonthTitle(date: ProfileCalendarDate): String {
    val names = when (OptioStrings.currentLanguage) {
        OptioLanguage.Ru -> listOf("Январь", "Февраль", "Март", "Апрель", "Май", "Июнь", "Июль", "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь")
        OptioLanguage.Kk -> listOf("Қаңтар", "Ақпан", "Наурыз", "Сәуір", "Мамыр", "Маусым", "Шілде", "Тамыз", "Қыркүйек", "Қазан", "Қараша", "Желтоқсан")
        OptioLanguage.Tr -> listOf("Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık")
        OptioLanguage.En -> listOf("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December")
    }
    return "${names[date.month - 1]} ${date.year}"
}

@Composable
private fun ProfileCalendarNavButton(label: String, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = Modifier.size(44.dp), contentPadding = PaddingValues(0.dp)) {
        Text(label, fontSize = 20.sp)
    }
}

/** The month title and a seven-column grid of day cells; a tap picks that day of the draft's month. */
@Composable
private fun ProfileBirthDatePickerDialogContent(
    monthTitle: String,
    colors: OptioThemeColors,
    cells: List<Int?>,
    draft: MutableState<ProfileCalendarDate>,
) {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(monthTitle, color = colors.textPrimary, fontWeight = FontWeight.SemiBold)
        cells.chunked(7).forEach { week ->
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                (week + List(7 - week.size) { null }).forEach { day ->
                    val selected = day == draft.value.day
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(1f)
                            .background(if (selected) colors.accent else colors.cardStrong, RoundedCornerShape(8.dp))
                            .clickable(enabled = day != null) { draft.value = draft.value.copy(day = day ?: draft.value.day) },
                        contentAlignment = Alignment.Center,
                    ) {
                        if (day != null) Text(day.toString(), color = if (selected) colors.onAction else colors.textPrimary, fontSize = 13.sp)
                    }
                }
            }
        }
    }
}

@Composable
private fun ProfileBirthDatePickerCancelLabel() {
    Text(profileLocalized("Cancel", "Отмена", "Бас тарту", "İptal"))
}

@Composable
private fun ProfileBirthDatePickerConfirmLabel() {
    Text(profileLocalized("Done", "Готово", "Дайын", "Tamam"), fontWeight = FontWeight.SemiBold)
}
