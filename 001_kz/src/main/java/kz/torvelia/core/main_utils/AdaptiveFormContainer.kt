/*
 * Shows a form as a centered dialog on desktop and as a full-width modal bottom sheet elsewhere,
 * and ignores dismissal while `busy` is true. Both containers send dismiss requests through
 * `requestAdaptiveFormDismiss`. The sheet also refuses to move to `Hidden` while busy, using a
 * check that always reads the latest `busy` value. `AdaptiveFormAlert` builds on this: desktop
 * gets an `AlertDialog`, other platforms get a short sheet with title, text and a button row.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import kz.torvelia.core.isDesktop
import kz.torvelia.core.theme.optioColors

/**
 * Drops the request while busy; otherwise forwards it once to the caller's callback.
 */
internal fun requestAdaptiveFormDismiss(busy: Boolean, onDismissRequest: () -> Unit) {
    if (!busy) {
        onDismissRequest()
    }
}

/**
 * Adaptive form container:
 * - desktop: regular dialog contract;
 * - mobile: bottom sheet with safe-area and IME padding.
 */
@Composable
fun AdaptiveFormContainer(
    onDismissRequest: () -> Unit,
    busy: Boolean = false,
    fullHeight: Boolean = true,
    content: @Composable () -> Unit,
) {
    if (isDesktop()) {
        // Keyed on `busy` and the callback, so the lambda is rebuilt when either changes;
        // otherwise it would keep the `busy` value it first captured.
        Dialog(onDismissRequest = remember(busy, onDismissRequest) {
            { requestAdaptiveFormDismiss(busy, onDismissRequest) }
        }, content = content)
    } else {
        // `rememberUpdatedState` lets the once-created confirm lambda see the current `busy`
        // without rebuilding it or the sheet state.
        val currentBusy = rememberUpdatedState(busy)
        // The sheet may not be hidden while the form is busy.
        val confirmValueChange = remember(currentBusy) {
            { newValue: SheetValue -> newValue != SheetValue.Hidden || !currentBusy.value }
        }
        // With partial expansion skipped, the sheet opens straight to fully expanded, and a swipe
        // down goes directly to `Hidden`, which the confirm check vetoes while busy.
        val sheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true,
            confirmValueChange = confirmValueChange,
        )
        val colors = optioColors()
        // `Dp.Unspecified` removes the sheet's default width cap, so it spans the whole screen
        // width.
        ModalBottomSheet(
            onDismissRequest = remember(busy, onDismissRequest) {
                { requestAdaptiveFormDismiss(busy, onDismissRequest) }
            },
            sheetState = sheetState,
            sheetMaxWidth = Dp.Unspecified,
            containerColor = colors.card,
            contentColor = colors.textPrimary,
        ) {
            // With `fullHeight`, content takes 94% of the available height; otherwise it wraps up
            // to 560dp. The insets come after the size, so navigation-bar and keyboard padding is
            // taken from inside that box.
            val contentModifier = Modifier
                .fillMaxWidth()
                .then(
                    if (fullHeight) Modifier.fillMaxHeight(0.94f)
                    else Modifier.heightIn(max = 560.dp),
                )
                .navigationBarsPadding()
                .imePadding()
            Box(modifier = contentModifier) {
                content()
            }
        }
    }
}

@Composable
fun AdaptiveFormAlert(
    onDismissRequest: () -> Unit,
    busy: Boolean = false,
    title: @Composable () -> Unit,
    text: @Composable () -> Unit,
    confirmButton: @Composable () -> Unit,
    dismissButton: @Composable () -> Unit,
) {
    if (isDesktop()) {
        AlertDialog(
            onDismissRequest = remember(busy, onDismissRequest) {
                { requestAdaptiveFormDismiss(busy, onDismissRequest) }
            },
            title = title,
            text = text,
            confirmButton = confirmButton,
            dismissButton = dismissButton,
        )
    } else {
        // `fullHeight` is false here so a short alert wraps its content instead of filling most of
        // the screen.
        AdaptiveFormContainer(onDismissRequest = onDismissRequest, busy = busy, fullHeight = false) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                title()
                Box(modifier = Modifier.fillMaxWidth()) { text() }
                // Dismiss comes before confirm, and the row is packed to the end with 8dp gaps, so
                // confirm sits at the far right.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    dismissButton()
                    confirmButton()
                }
            }
        }
    }
}
