/*
 * Loads the signed-in user's login history and shows it as metric cards and a list of rows, in
 * either a full dialog or a compact preview. rememberLoginHistoryState watches the session
 * context. Whenever the token or UI language changes, it fetches entries through OptioAuthApi and
 * turns the raw DTOs into a LoginHistoryState with toLoginHistoryState. LoginHistoryDialog and
 * LoginHistoryPreviewCard only read that state: each renders LoginHistoryMetrics, then exactly one
 * of a loading line, an error line, an empty message or LoginHistoryRow items. The helpers at the
 * bottom turn epoch milliseconds and tenge amounts into display strings.
 */
package kz.torvelia.core.main_utils.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kz.torvelia.auth.api.BusinessModule
import kz.torvelia.auth.api.LoginHistoryDto
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.auth.api.OptioSessionStore
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.isDesktop
import kz.torvelia.core.main_utils.AdaptiveFormContainer
import kz.torvelia.core.main_utils.components.formatTenge
import kz.torvelia.core.theme.optioColors

/**
 * Returns the current value rather than the holder, so callers recompose whenever the effect below
 * writes a new state. The holder is keyed on the token, so a different session starts from a fresh
 * loading state instead of the previous user's entries.
 */
@Composable
internal fun rememberLoginHistoryState(api: OptioAuthApi = remember { OptioAuthApi() }): LoginHistoryState {
    // Reading the session as Compose state lets both the remember key and the effect key follow
    // token changes.
    val context by OptioSessionStore.context.collectAsState()
    // The language is an effect key because status and error texts are fixed strings once
    // localizedUiText has produced them, so a language switch must rebuild the state to
    // re-localize them.
    val language = OptioStrings.currentLanguage
    // Initial values match what the view should show before the first load returns. Retail modules
    // start with a zero daily charge and others with 150. isLoading is true, so the views show the
    // loading line rather than the empty message. The dash in the first argument stays until a
    // successful load replaces it.
    val state = remember(context?.token) {
        mutableStateOf(
            LoginHistoryState(
                "-",
                balanceTenge = context?.balanceTenge ?: 0L,
                dailyChargeTenge = if (context?.module == BusinessModule.RETAIL_OUTLET) 0L else 150L,
                entries = emptyList(),
                retail = context?.module == BusinessModule.RETAIL_OUTLET,
                balanceVisible = context?.balanceVisible ?: false,
                isLoading = true,
            ),
        )
    }

    // Restarts whenever the token or language changes, cancelling any load still running; with no
    // token the API is never called.
    LaunchedEffect(context?.token, language) {
        if (context?.token == null) {
            // Balance and entries are cleared so nothing from a signed-out session stays visible.
            // The sign-in prompt goes into errorMessage with isLoading false, so the views show it
            // ahead of the empty message.
            state.value = state.value.copy(
                balanceTenge = 0L,
                entries = emptyList(),
                isLoading = false,
                errorMessage = localizedUiText(
                    "Войдите в систему, чтобы увидеть историю",
                    "Тарихты көру үшін жүйеге кіріңіз",
                    "Sign in to view the history",
                    "Geçmişi görmek için giriş yapın",
                ),
            )
            return@LaunchedEffect
        }
        // Clears any earlier error and shows loading but keeps the old entries until the new list
        // arrives; the balance is refreshed from the context, falling back to the current value.
        state.value = state.value.copy(
            balanceTenge = context?.balanceTenge ?: state.value.balanceTenge,
            isLoading = true,
            errorMessage = null,
        )
        // loginHistory returns a Result. On success the whole state is rebuilt from the fetched
        // list, and isLoading and errorMessage are not passed, so they take LoginHistoryState's
        // defaults. On failure the current entries are kept and the error's message is shown, or a
        // localized fallback when that message is null.
        api.loginHistory()
            .onSuccess { entries ->
                state.value = entries.toLoginHistoryState(
                    balanceTenge = context?.balanceTenge ?: 0L,
                    retail = context?.module == BusinessModule.RETAIL_OUTLET,
                    balanceVisible = context?.balanceVisible ?: false,
                )
            }
            .onFailure { error ->
                state.value = state.value.copy(
                    isLoading = false,
                    errorMessage = error.message ?: localizedUiText(
                        "Не удалось загрузить историю входов",
                        "Кіру тарихын жүктеу мүмкін болмады",
                        "Could not load sign-in history",
                        "Giriş geçmişi yüklenemedi",
                    ),
                )
            }
    }

    return state.value
}

/**
 * Full-size variant: onDismiss is handed both to AdaptiveFormContainer and to the Close button,
 * and unlike the preview it lists every entry.
 */
@Composable
internal fun LoginHistoryDialog(
    state: LoginHistoryState,
    onDismiss: () -> Unit,
) {
    val colors = optioColors()
    AdaptiveFormContainer(onDismiss, false, false) {
        // Fills the container's width but is capped at 720 dp on desktop and 420 dp elsewhere.
        Card(
            modifier = Modifier
                .widthIn(max = if (isDesktop()) 720.dp else 420.dp)
                .fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = colors.card),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
        ) {
            LoginHistoryDialogContent(state, colors, onDismiss)
        }
    }
}

/**
 * Compact variant without a title or close button, for embedding in another screen. It uses the
 * dialog's branch order but shows at most three rows, which are the newest because
 * toLoginHistoryState sorts entries newest first.
 */
@Composable
internal fun LoginHistoryPreviewCard(
    state: LoginHistoryState,
    modifier: Modifier = Modifier,
) {
    val colors = optioColors()
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        LoginHistoryMetrics(state = state)
        when {
            state.isLoading -> Text(
                text = localizedUiText("Загружаем историю...", "Тарих жүктелуде...", "Loading history...", "Geçmiş yükleniyor..."),
                color = colors.textSecondary,
                fontSize = 13.sp,
            )
            state.errorMessage != null -> Text(
                text = state.errorMessage,
                color = Color(0xFFD92D20),
                fontSize = 13.sp,
            )
            state.entries.isEmpty() -> Text(
                text = localizedUiText(
                    "История входов пока пустая",
                    "Кіру тарихы әзірге бос",
                    "Sign-in history is empty",
                    "Giriş geçmişi henüz boş",
                ),
                color = colors.textSecondary,
                fontSize = 13.sp,
            )
            else -> state.entries.take(3).forEach { entry ->
                LoginHistoryRow(entry = entry)
            }
        }
    }
}

/**
 * Every card takes weight(1f), so the row width is split equally among one to three cards,
 * depending on balanceVisible and isDesktop.
 */
@Composable
internal fun LoginHistoryMetrics(state: LoginHistoryState) {
    val colors = optioColors()
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        if (state.balanceVisible) {
            LoginMetricCard(
                title = localizedUiText("Баланс", "Баланс", "Balance", "Bakiye"),
                value = "${formatTenge(state.balanceTenge)} ₸",
                modifier = Modifier.weight(1f),
            )
        }
        // Always shown; the title depends on the retail flag, while the value is dailyChargeTenge
        // formatted as a debit in both cases.
        LoginMetricCard(
            title = if (state.retail) {
                localizedUiText("Последний вход", "Соңғы кіру", "Last sign-in", "Son giriş")
            } else {
                localizedUiText("За день", "Күн бойынша", "Per day", "Günlük")
            },
            value = formatDebit(state.dailyChargeTenge),
            modifier = Modifier.weight(1f),
            valueColor = colors.danger,
        )
        // Desktop only, so mobile rows hold at most two cards.
        if (isDesktop()) {
            LoginMetricCard(
                title = localizedUiText("Всего списано", "Барлығы есептен шығарылды", "Total charged", "Toplam tahsilat"),
                value = formatDebit(state.totalChargedTenge),
                modifier = Modifier.weight(1f),
                valueColor = colors.danger,
            )
        }
    }
}

/**
 * A null valueColor falls back to textPrimary; the debit cards pass colors.danger so charges stand
 * out.
 */
@Composable
private fun LoginMetricCard(
    title: String,
    value: String,
    modifier: Modifier = Modifier,
    valueColor: Color? = null,
) {
    val colors = optioColors()
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = colors.cardStrong),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                text = title,
                color = colors.textSecondary,
                fontSize = 12.sp,
            )
            Text(
                text = value,
                color = valueColor ?: colors.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * One entry as a card with an accent dot, the date above "device - status", the charge as a debit
 * on the right, and a divider below; status is already the localized outcome chosen in
 * toLoginHistoryState.
 */
@Composable
internal fun LoginHistoryRow(entry: LoginHistoryEntry) {
    val colors = optioColors()
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = colors.card),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Column {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(10.dp)
                        .clip(CircleShape)
                        .background(colors.accent),
                )
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        text = entry.date,
                        color = colors.textPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                    )
                    Text(
                        text = "${entry.device} - ${entry.status}",
                        color = colors.textSecondary,
                        fontSize = 12.sp,
                    )
                }
                Text(
                    text = formatDebit(entry.chargeTenge),
                    color = colors.danger,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            HorizontalDivider(color = colors.border)
        }
    }
}

/**
 * Zero is shown without a minus sign; any other amount gets a leading minus and grouped digits.
 * For example 1234567 reverses to 7654321, chunks into 765, 432 and 1, is joined and reversed back
 * to 1 234 567, and is shown as -1 234 567 ₸.
 */
private fun formatDebit(amount: Long): String =
    if (amount == 0L) "0 ₸" else "-${formatTenge(amount)} ₸"

/**
 * Builds the view state from raw DTOs in newest-first order by createdAt, which fixes row order,
 * the preview's three rows and which entry sets the daily charge.
 */
private fun List<LoginHistoryDto>.toLoginHistoryState(
    balanceTenge: Long,
    retail: Boolean,
    balanceVisible: Boolean,
): LoginHistoryState {
    val sorted = sortedByDescending { it.createdAt }
    val entries = sorted.mapIndexed { index, item ->
        val date = formatDateTime(item.createdAt)
        val device = item.module.label()
        val charge = item.chargedTenge
        // The first matching branch wins: a failed attempt shows its reason or a generic error, a
        // retail login with no charge shows No charge, the oldest entry shows First sign-in, and
        // the rest show Charged. So an oldest entry that failed keeps its failure text, while an
        // oldest successful non-retail entry is labeled First sign-in even if it was charged.
        val status = when {
            !item.success -> item.reason.ifBlank {
                localizedUiText("Ошибка входа", "Кіру қатесі", "Sign-in error", "Giriş hatası")
            }
            retail && item.chargedTenge == 0L -> localizedUiText(
                "Без списания",
                "Қаражат алынбады",
                "No charge",
                "Ücret alınmadı",
            )
            index == sorted.lastIndex -> localizedUiText(
                "Первый вход",
                "Алғашқы кіру",
                "First sign-in",
                "İlk giriş",
            )
            else -> localizedUiText("Списано", "Есептен шығарылды", "Charged", "Tahsil edildi")
        }
        LoginHistoryEntry(
            date = date,
            device = device,
            chargeTenge = charge,
            status = status,
        )
    }
    // The list is newest first, so lastOrNull is the oldest fetched entry and this holds the
    // earliest time; an empty list gives a dash.
    val lastLogin = sorted.lastOrNull()?.let { formatDateTime(it.createdAt) } ?: "-"
    // Retail takes the newest successful entry's charge even when it is zero, or 0 when none
    // succeeded. Other modules skip zero-charge entries and fall back to 150. With newest-first
    // entries failed 0, success 0 and success 200, retail yields 0 and non-retail yields 200.
    val dailyCharge = if (retail) {
        sorted.firstOrNull { it.success }?.chargedTenge ?: 0L
    } else {
        sorted.firstOrNull { it.success && it.chargedTenge > 0L }?.chargedTenge ?: 150L
    }
    return LoginHistoryState(
        lastLogin,
        balanceTenge = balanceTenge,
        dailyChargeTenge = dailyCharge,
        entries = entries,
        retail = retail,
        balanceVisible = balanceVisible,
    )
}

/**
 * An exhaustive when, so a new BusinessModule value will not compile until it gets a label here;
 * the label fills the row's device slot.
 */
private fun BusinessModule.label(): String = when (this) {
    BusinessModule.DISTRIBUTION -> localizedUiText("Дистрибуция", "Дистрибуция", "Distribution", "Dağıtım")
    BusinessModule.RETAIL_OUTLET -> localizedUiText("Торговая точка", "Сауда нүктесі", "Retail outlet", "Perakende noktası")
    BusinessModule.MANUFACTURER -> localizedUiText("Производитель", "Өндіруші", "Manufacturer", "Üretici")
}

/**
 * Converts epoch milliseconds in the device's current time zone and pads day, month, hour and
 * minute to two digits but leaves the year as is. For example, day 5, month 3, hour 9 and minute 7
 * give 05.03.<year> 09:07.
 */
private fun formatDateTime(value: Long): String {
    val dateTime = Instant.fromEpochMilliseconds(value).toLocalDateTime(TimeZone.currentSystemDefault())
    return "${dateTime.dayOfMonth.toString().padStart(2, '0')}." +
        "${dateTime.monthNumber.toString().padStart(2, '0')}." +
        "${dateTime.year} " +
        "${dateTime.hour.toString().padStart(2, '0')}:" +
        "${dateTime.minute.toString().padStart(2, '0')}"
}
