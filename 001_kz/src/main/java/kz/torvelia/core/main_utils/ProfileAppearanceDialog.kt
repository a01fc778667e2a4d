/*
 * Shows a dialog for saving the device appearance and choosing the app icon. It holds a local
 * draft that follows the saved snapshot and the account revision whenever no edit is in progress.
 * Save either publishes the draft to account sync or applies it on this device, and then may
 * switch the icon. Icon switches run through callbacks from AppIconController, and the busy flag
 * disables the buttons until the callback arrives.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kz.torvelia.core.theme.BrandThemeId
import kz.torvelia.core.theme.BrandThemeRegistry
import kz.torvelia.core.theme.DeviceAppearance
import kz.torvelia.core.theme.currentDeviceAppearance
import kz.torvelia.core.theme.optioColors

@Composable
fun ProfileAppearanceDialog(onDismiss: () -> Unit) {
    val controller = currentDeviceAppearance()
    val savedState = controller.snapshot.collectAsState()
    val saved by savedState
    val sync = controller.accountSync
    val syncStateHolder = sync.state.collectAsState()
    val syncState by syncStateHolder
    // Keyed on the controller, so a different controller restarts the draft from its snapshot.
    val draftState = remember(controller) { mutableStateOf(saved) }
    var draft by draftState
    // Records the account revision the draft was taken from and passes it to publish; it is 0 when
    // there is no account.
    val draftRevisionState = remember(controller) {
        mutableStateOf(syncState.account?.revision ?: 0L)
    }
    var draftRevision by draftRevisionState
    val editingState = remember(controller) { mutableStateOf(false) }
    var editing by editingState
    // Refreshes sync state once for each sync instance, not on every recomposition.
    LaunchedEffect(sync) { sync.refresh() }
    // While not editing, the draft and its revision track the latest saved values. Keying on
    // editing also resyncs them right after a successful save sets editing to false.
    LaunchedEffect(saved, syncState.account?.revision, editing) {
        if (!editing) {
            draft = saved
            draftRevision = syncState.account?.revision ?: 0L
        }
    }
    val iconState = remember(controller) { mutableStateOf(AppIconController.current()) }
    var icon by iconState
    val pickIconState = remember(controller) { mutableStateOf(false) }
    var pickIcon by pickIconState
    val busyState = remember(controller) { mutableStateOf(false) }
    var busy by busyState
    val errorState = remember(controller) { mutableStateOf<String?>(null) }
    var error by errorState
    val supported = AppIconController.isSupported()
    val colors = optioColors()

    // Publishes the appearance to the account when syncing an edit, otherwise applies it on this device,
    // then switches the app icon if another one was chosen.
    fun apply(appearance: DeviceAppearance, selectedIcon: AppIconOption? = null) {
        error = null
        runCatching {
            val state = syncState
            // Publishes only when sync is available and enabled, there is no local override, and
            // an edit is in progress; otherwise it applies the draft on this device.
            if (state.available && state.enabled && !state.localOverride && editing) {
                sync.publish(appearance, draftRevision)
            } else {
                controller.apply(appearance)
            }
            editing = false
        }.onFailure {
            error = profileLocalized(
                "Could not save appearance", "Не удалось сохранить оформление", "Безендіру сақталмады", "Görünüm kaydedilemedi",
            )
            return
        }
        // Switches the icon only when the chosen one differs from the current one, which avoids a
        // needless switch and busy state.
        if (selectedIcon != null && supported && selectedIcon != AppIconController.current()) {
            busy = true
            // The callback reads the current icon again, so the label shows the real result; a
            // non-null reason is shown as the error.
            AppIconController.apply(selectedIcon) { reason ->
                icon = AppIconController.current()
                error = reason
                busy = false
            }
        }
    }

    AdaptiveFormContainer(
        onDismissRequest = onDismiss,
        busy = busy,
    ) {
        Surface(
            modifier = Modifier.widthIn(max = 580.dp).fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = colors.panel,
            border = BorderStroke(1.dp, colors.border),
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The body: brand and mode chips on the draft, its preview, account sync and the
                // apply buttons, all on this dialog's state holders.
                ProfileAppearanceDialogContent(
                    colors, supported, pickIconState, errorState, syncStateHolder, editingState, sync,
                    draftRevisionState, controller, busyState, iconState, draftState, onDismiss, savedState,
                )()
                // Without icon support the picker button is hidden, and Save ignores the icon.
                if (supported) {
                    TextButton(onClick = { pickIcon = true }, enabled = !busy) {
                        Text(profileAppIconName(icon))
                    }
                }
                error?.let { Text(it) }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                ) {
                    TextButton(onClick = onDismiss, enabled = !busy) {
                        Text(profileLocalized("Cancel", "Отмена", "Бас тарту", "İptal"))
                    }
                    Button(onClick = { apply(draft, icon) }, enabled = !busy) {
                        Text(profileLocalized("Save", "Сохранить", "Сақтау", "Kaydet"))
                    }
                }
            }
        }
    }
    // The picker applies a chosen icon at once, apart from Save. It closes only when the reason is
    // null and stays open on failure so the error is shown.
    if (pickIcon) {
        ProfileAppIconDialog(
            selected = icon,
            supported = supported,
            busy = busy,
            error = error,
            onSelect = { selected ->
                error = null
                busy = true
                AppIconController.apply(selected) { reason ->
                    icon = AppIconController.current()
                    error = reason
                    busy = false
                    if (reason == null) pickIcon = false
                }
            },
            onDismiss = { pickIcon = false },
        )
    }

}


/**
 * The classic id maps to a fixed label; any other id uses the name of its theme's recommended
 * icon.
 */
internal fun profileBrandThemeName(id: BrandThemeId): String =
    if (id == BrandThemeId.classic) "Optio Classic"
    else profileAppIconName(BrandThemeRegistry.resolve(id).assets.recommendedIcon)
