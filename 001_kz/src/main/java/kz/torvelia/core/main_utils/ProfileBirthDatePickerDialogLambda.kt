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
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.theme.OptioThemeColors

/**
 * Holds every input the dialog body needs so an instance can be passed wherever a composable
 * lambda is expected.
 */
internal class ProfileBirthDatePickerDialogLambda(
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
