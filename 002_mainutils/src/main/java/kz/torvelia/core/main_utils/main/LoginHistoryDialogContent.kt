/*
 * Builds the body of the sign-in history dialog from a LoginHistoryState: a header row with the
 * localized title, the first sign-in date and a close button, then the metrics block, then a
 * scrolling list. The list shows exactly one of a loading row, an error row, an empty-state row or
 * the entry rows. The function holds no state of its own; the caller supplies the state and
 * decides what dismissal does.
 */
package kz.torvelia.core.main_utils.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.isDesktop
import kz.torvelia.core.main_utils.components.CustomOutlinedButton
import kz.torvelia.core.theme.OptioThemeColors
import kz.torvelia.core.theme.optioColors

/**
 * onDismiss is called only by the close button here. colors styles the header, loading and empty
 * rows, while the metrics and error rows take only the state.
 */
@Composable
internal fun LoginHistoryDialogContent(
    state: LoginHistoryState,
    colors: OptioThemeColors,
    onDismiss: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    text = localizedUiText(
                        ru = "История входов",
                        kk = "Кіру тарихы",
                        en = "Sign-in history",
                        tr = "Giriş geçmişi",
                    ),
                    color = colors.textPrimary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The named pair fills the {date} placeholder in whichever language is chosen, so
                // every variant must keep that exact token.
                Text(
                    text = localizedUiText(
                        ru = "Первый вход: {date}",
                        kk = "Алғашқы кіру: {date}",
                        en = "First sign-in: {date}",
                        tr = "İlk giriş: {date}",
                        "date" to state.firstLoginDate,
                    ),
                    color = colors.textSecondary,
                    fontSize = 13.sp,
                )
            }
            CustomOutlinedButton(
                text = localizedUiText(
                    ru = "Закрыть",
                    kk = "Жабу",
                    en = "Close",
                    tr = "Kapat",
                ),
                onClick = onDismiss,
            )
        }

        // Metrics render even while loading or after an error, so they must cope with state that
        // has no entries.
        LoginHistoryMetrics(
            state = state,
        )

        // The height cap makes a long history scroll inside the dialog: up to 420dp on desktop and
        // 360dp elsewhere. Shorter lists take only their own height.
        LazyColumn(
            modifier = Modifier.heightIn(max = if (isDesktop()) 420.dp else 360.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = {
                when {
                    state.isLoading -> {
                        item {
                            LoginHistoryLoadingItem(colors = colors)
                        }
                    }

                    state.errorMessage != null -> {
                        item {
                            LoginHistoryErrorItem(
                                state = state,
                            )
                        }
                    }

                    state.entries.isEmpty() -> {
                        item {
                            LoginHistoryEmptyItem(colors = colors)
                        }
                    }

                    else -> {
                        // Rows follow the list's order. No key is given, so rows are identified by
                        // position.
                        items(state.entries) { entry ->
                            LoginHistoryRow(entry = entry)
                        }
                    }
                }
            },
        )
    }
}

@Composable
private fun LoginHistoryLoadingItem(colors: OptioThemeColors) {
    Text(
        text = localizedUiText("Загружаем историю...", "Тарих жүктелуде...", "Loading history...", "Geçmiş yükleniyor..."),
        color = colors.textSecondary,
        fontSize = 13.sp,
    )
}

@Composable
private fun LoginHistoryErrorItem(state: LoginHistoryState) {
    Text(text = state.errorMessage.orEmpty(), color = optioColors().danger, fontSize = 13.sp)
}

@Composable
private fun LoginHistoryEmptyItem(colors: OptioThemeColors) {
    Text(
        text = localizedUiText("История входов пока пустая", "Кіру тарихы әзірге бос", "Sign-in history is empty", "Giriş geçmişi henüz boş"),
        color = colors.textSecondary,
        fontSize = 13.sp,
    )
}
