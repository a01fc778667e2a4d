/*
 * Renders the body of a scrollable appearance dialog: the user picks a brand theme and a theme
 * mode into a draft, sees a live preview and the account sync status, and then applies or resets
 * the choice. All state lives in MutableState and State holders passed in by the caller, so every
 * write here recomposes whoever reads the same holders. Chip clicks set editing to true and
 * replace draft. The apply buttons hand the current draft.value to applyAppearance together with
 * busy, error and draftRevision. Reset goes through controller, sync and editing in that order,
 * and every interactive control is disabled while busy is true.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.theme.AccountAppearanceSync
import kz.torvelia.core.theme.AppearanceSyncState
import kz.torvelia.core.theme.AppearanceSyncStatus
import kz.torvelia.core.theme.BrandTheme
import kz.torvelia.core.theme.BrandThemeId
import kz.torvelia.core.theme.BrandThemeRegistry
import kz.torvelia.core.theme.DeviceAppearance
import kz.torvelia.core.theme.DeviceAppearanceController
import kz.torvelia.core.theme.OptioAppearancePreview
import kz.torvelia.core.theme.OptioThemeColors
import kz.torvelia.core.theme.OptioPalette
import kz.torvelia.core.theme.OptioThemeMode
import kz.torvelia.core.theme.optioColors

/**
 * Holds only references to shared state holders and collaborators, with no state of its own. saved
 * is never read here and is only forwarded to syncActions.
 */
internal class ProfileAppearanceDialogContent(
    private val colors: OptioThemeColors,
    private val supported: Boolean,
    private val pickIcon: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val syncState: State<AppearanceSyncState>,
    private val editing: MutableState<Boolean>,
    private val sync: AccountAppearanceSync,
    private val draftRevision: MutableState<Long>,
    private val controller: DeviceAppearanceController,
    private val busy: MutableState<Boolean>,
    private val icon: MutableState<AppIconOption>,
    private val draft: MutableState<DeviceAppearance>,
    private val onDismiss: () -> Unit,
    private val saved: State<DeviceAppearance>,
) {
    /**
     * The operator invoke lets an instance be called like a composable function. Every .value read
     * in this body subscribes this composition to that holder.
     */
    @Composable
    operator fun invoke() {
        // heightIn caps the column at 690dp and verticalScroll lets longer content scroll inside
        // that cap. The padding comes after the scroll modifier, so it sits inside the scrolled
        // content rather than around the viewport.
        Column(
            modifier = Modifier
                .heightIn(max = 690.dp)
                .verticalScroll(rememberScrollState())
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    profileLocalized("Appearance", "Оформление", "Безендіру", "Görünüm"),
                    modifier = Modifier.weight(1f),
                    fontSize = 21.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The close button is disabled while busy, so the dialog cannot be dismissed in
                // the middle of an apply.
                TextButton(onClick = onDismiss, enabled = !busy.value) { Text("✕") }
            }
            Text(
                profileLocalized("Brand theme", "Фирменная тема", "Бренд тақырыбы", "Marka teması"),
                fontWeight = FontWeight.SemiBold,
            )
            // chunked(3) lays the registry entries out three per row. For example, seven entries
            // become rows of 3, 3 and 1, and because each chip has weight 1f, a lone chip spans
            // the whole row.
            BrandThemeRegistry.entries.chunked(3).forEach { row ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    row.forEach { option ->
                        FilterChip(
                            selected = draft.value.brand.id == option.id,
                            onClick = { onBrandSelected(option) },
                            label = { Text(profileBrandThemeName(option.id)) },
                            modifier = Modifier.weight(1f),
                            enabled = !busy.value,
                            leadingIcon = { brandThemeSwatch(option) },
                        )
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Shows one chip per OptioThemeMode entry, in declaration order, and selection
                // again follows the draft.
                OptioThemeMode.entries.forEach { mode ->
                    FilterChip(
                        selected = draft.value.mode == mode,
                        onClick = { onModeSelected(mode) },
                        label = { Text(mode.localizedProfileTheme()) },
                        enabled = !busy.value,
                    )
                }
            }
            // The preview is themed from draft.value, so it shows the pending choice before
            // anything is applied.
            OptioAppearancePreview(draft.value) {
                appearancePreviewContent(draft)
            }
            // The whole account section, including its status text and actions, appears only when
            // the sync state reports available.
            if (syncState.value.available) {
                Text(
                    profileLocalized("Account appearance", "Оформление аккаунта", "Аккаунт безендіруі", "Hesap görünümü"),
                    fontWeight = FontWeight.SemiBold,
                )
                // This line appears only when an account snapshot exists. valueOf requires the
                // account mode's name to match an OptioThemeMode entry exactly; otherwise it
                // throws IllegalArgumentException.
                syncState.value.account?.let { account ->
                    // The account stores its own mode enum; it is mapped to the local one by name.
                    Text(
                        "${profileBrandThemeName(BrandThemeId(account.brandThemeId))} · " +
                            OptioThemeMode.valueOf(account.appearanceMode.name).localizedProfileTheme(),
                    )
                }
                // The when covers every AppearanceSyncStatus value. Only READY splits further, on
                // the enabled flag, into enabled or disabled wording.
                Text(
                    when (syncState.value.status) {
                        AppearanceSyncStatus.READY -> if (syncState.value.enabled) {
                            profileLocalized(
                                "Sync enabled",
                                "Синхронизация включена",
                                "Синхрондау қосулы",
                                "Eşitleme açık",
                            )
                        } else {
                            profileLocalized(
                                "Sync disabled",
                                "Синхронизация выключена",
                                "Синхрондау өшірулі",
                                "Eşitleme kapalı",
                            )
                        }
                        AppearanceSyncStatus.SYNCING -> profileLocalized(
                            "Synchronizing…",
                            "Синхронизация…",
                            "Синхрондалуда…",
                            "Eşitleniyor…",
                        )
                        AppearanceSyncStatus.PENDING -> profileLocalized(
                            "Waiting to sync",
                            "Ожидает синхронизации",
                            "Синхрондау күтілуде",
                            "Eşitleme bekleniyor",
                        )
                        AppearanceSyncStatus.CONFLICT -> profileLocalized(
                            "Account appearance has changed",
                            "Оформление аккаунта изменилось",
                            "Аккаунт безендіруі өзгерді",
                            "Hesap görünümü değişti",
                        )
                        AppearanceSyncStatus.ERROR -> profileLocalized(
                            "Appearance sync unavailable",
                            "Синхронизация недоступна",
                            "Синхрондау қолжетімсіз",
                            "Eşitleme kullanılamıyor",
                        )
                    },
                    color = colors.textSecondary,
                )
                // FlowRow wraps the sync action buttons onto further lines when they do not fit in
                // one row.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    syncActions(sync, editing, syncState, controller, saved, draft)
                }
            }
            // When system icon switching is supported, the button only sets pickIcon to true.
            // Otherwise a secondary-coloured notice replaces the button.
            if (supported) {
                OutlinedButton(
                    onClick = { pickIcon.value = true },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy.value,
                ) {
                    iconButtonContent(icon)
                }
            } else {
                Text(
                    profileLocalized(
                        "System icon switching is unavailable",
                        "Смена системной иконки недоступна",
                        "Жүйелік белгішені ауыстыру қолжетімсіз",
                        "Sistem simgesini değiştirme kullanılamıyor",
                    ),
                    color = colors.textSecondary,
                )
            }
            // The last error, if any, is shown in the danger colour, and a null value shows
            // nothing.
            error.value?.let { Text(it, color = colors.danger) }
            // The main apply button captures draft.value at click time. It is disabled while busy
            // and while the sync status is CONFLICT.
            Button(
                onClick = {
                    applyAppearance(
                        supported = supported,
                        error = error,
                        sync = sync,
                        controller = controller,
                        syncState = syncState,
                        editing = editing,
                        draftRevision = draftRevision,
                        busy = busy,
                        icon = icon,
                        target = draft.value,
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy.value && syncState.value.status != AppearanceSyncStatus.CONFLICT,
            ) { Text(profileAppearanceApplyLabel()) }
            // The second apply button, shown only when icons are supported, passes the draft
            // brand's recommended icon in addition to the draft itself. It has the same busy and
            // CONFLICT guards as the main apply button.
            if (supported) {
                OutlinedButton(
                    onClick = {
                        applyAppearance(
                            supported = supported,
                            error = error,
                            sync = sync,
                            controller = controller,
                            syncState = syncState,
                            editing = editing,
                            draftRevision = draftRevision,
                            busy = busy,
                            icon = icon,
                            target = draft.value,
                            recommendedIcon = draft.value.brand.assets.recommendedIcon,
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy.value && syncState.value.status != AppearanceSyncStatus.CONFLICT,
                ) { Text(profileAppearanceRecommendedLabel()) }
            }
            // Reset first calls controller.reset(), then turns off the local override in sync,
            // then leaves editing mode. Unlike the apply buttons, it stays enabled during CONFLICT
            // and is blocked only by busy.
            TextButton(
                onClick = {
                    controller.reset()
                    sync.setLocalOverride(false)
                    editing.value = false
                },
                enabled = !busy.value,
            ) { Text(profileAppearanceResetLabel()) }
        }

    }

    /**
     * Sets editing to true before replacing the draft, and copy keeps the draft's current mode, so
     * only the brand changes.
     */
    private fun onBrandSelected(
        option: BrandTheme,
    ) {
        editing.value = true
        draft.value = draft.value.copy(savedBrandId = option.id)
    }

    /**
     * Like onBrandSelected, it marks editing first and then copies the draft with the new mode,
     * leaving the brand unchanged.
     */
    private fun onModeSelected(
        mode: OptioThemeMode,
    ) {
        editing.value = true
        draft.value = draft.value.copy(mode = mode)
    }
}

/** A dot in the brand's light accent colour, shown on its chip. */
@Composable
private fun brandThemeSwatch(option: BrandTheme) {
    Box(Modifier.size(14.dp).background(OptioPalette.resolve(option.id, dark = false).accent, CircleShape))
}

/** A small sample card drawn in the draft's colours, so the choice is seen before it is applied. */
@Composable
private fun appearancePreviewContent(draft: MutableState<DeviceAppearance>) {
    val colors = optioColors()
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = colors.appBackground) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                "${profileBrandThemeName(draft.value.savedBrandId)} · ${draft.value.mode.localizedProfileTheme()}",
                color = colors.textPrimary,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                profileLocalized("Sample text", "Пример текста", "Мәтін үлгісі", "Örnek metin"),
                color = colors.textSecondary,
                fontSize = 12.sp,
            )
            Button(onClick = {}) { Text(profileAppearanceApplyLabel()) }
        }
    }
}

/**
 * Account sync actions. In a conflict: take the account's appearance, or send this device's
 * pending choice over the new revision. With sync on: keep the visible appearance on this device
 * only. With sync off or overridden: follow the account again.
 */
@Composable
private fun syncActions(
    sync: AccountAppearanceSync,
    editing: MutableState<Boolean>,
    syncState: State<AppearanceSyncState>,
    controller: DeviceAppearanceController,
    saved: State<DeviceAppearance>,
    draft: MutableState<DeviceAppearance>,
) {
    val state = syncState.value
    if (state.status == AppearanceSyncStatus.CONFLICT) {
        OutlinedButton(onClick = { editing.value = false; sync.useAccount() }) {
            Text(profileLocalized("Use account appearance", "Взять оформление аккаунта", "Аккаунт безендіруін алу", "Hesap görünümünü kullan"))
        }
        OutlinedButton(onClick = { sync.publishConflict(state.account?.revision ?: 0L) }) {
            Text(profileLocalized("Keep mine", "Оставить моё", "Менікін қалдыру", "Benimkini koru"))
        }
    } else if (state.enabled && !state.localOverride) {
        OutlinedButton(onClick = {
            controller.apply(saved.value)
            sync.setLocalOverride(true)
            draft.value = saved.value
            editing.value = false
        }) {
            Text(profileLocalized("This device only", "Только на этом устройстве", "Тек осы құрылғыда", "Yalnızca bu cihazda"))
        }
    } else {
        OutlinedButton(onClick = { editing.value = false; sync.enable() }) {
            Text(profileLocalized("Sync with account", "Синхронизировать с аккаунтом", "Аккаунтпен синхрондау", "Hesapla eşitle"))
        }
    }
    if (state.enabled) {
        TextButton(onClick = { controller.apply(saved.value); sync.keepLocal(); editing.value = false }) {
            Text(profileLocalized("Stop syncing", "Отключить синхронизацию", "Синхрондауды өшіру", "Eşitlemeyi kapat"))
        }
    }
}

@Composable
private fun iconButtonContent(icon: MutableState<AppIconOption>) {
    Text("${profileAppIconTitle()}: ${profileAppIconName(icon.value)}")
}

/**
 * Saves [target] as ProfileAppearanceDialog's Save does: published to the account while syncing
 * an edit, else applied on this device; then switches to [recommendedIcon] when one is given and
 * differs from the current icon.
 */
private fun applyAppearance(
    supported: Boolean,
    error: MutableState<String?>,
    sync: AccountAppearanceSync,
    controller: DeviceAppearanceController,
    syncState: State<AppearanceSyncState>,
    editing: MutableState<Boolean>,
    draftRevision: MutableState<Long>,
    busy: MutableState<Boolean>,
    icon: MutableState<AppIconOption>,
    target: DeviceAppearance,
    recommendedIcon: AppIconOption? = null,
) {
    error.value = null
    runCatching {
        val state = syncState.value
        if (state.available && state.enabled && !state.localOverride && editing.value) {
            sync.publish(target, draftRevision.value)
        } else {
            controller.apply(target)
        }
        editing.value = false
    }.onFailure {
        error.value = profileLocalized(
            "Could not save appearance", "Не удалось сохранить оформление", "Безендіру сақталмады", "Görünüm kaydedilemedi",
        )
        return
    }
    if (recommendedIcon != null && supported && recommendedIcon != AppIconController.current()) {
        busy.value = true
        AppIconController.apply(recommendedIcon) { reason ->
            icon.value = AppIconController.current()
            error.value = reason
            busy.value = false
        }
    }
}
