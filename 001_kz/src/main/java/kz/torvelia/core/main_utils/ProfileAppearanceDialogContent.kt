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

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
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
import kz.torvelia.core.theme.OptioThemeMode

/**
 * Holds only references to shared state holders and collaborators, with no state of its own. saved
 * is never read here and is only forwarded to syncActions.
 */
private class ProfileAppearanceDialogContent(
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
        draft.value = draft.value.copy(brand = option.id)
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
