/*
 * The bottom row of a console dialog: a cancel button and the caller's confirm button, which is
 * enabled only while confirmEnabled holds.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kz.torvelia.core.i18n.localizedUiText

/**
 * The row only reports clicks. The caller decides what confirm does and whether the dialog closes
 * afterwards. Cancel is always enabled; only the confirm button depends on confirmEnabled.
 */
@Composable
internal fun DialogActions(
    confirmText: String,
    confirmEnabled: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
    ) {
        // Cancel is emitted first, so it sits left of confirm in the end-aligned row, with 8dp
        // between them.
        TextButton(onClick = onDismiss) {
            Text(localizedUiText("Отмена", "Бас тарту", "Cancel", "İptal"), color = adminTextSecondary())
        }
        // The accent applies to the enabled container only. When confirmEnabled is false, the
        // button falls back to ButtonDefaults' disabled colours.
        Button(
            onClick = onConfirm,
            enabled = confirmEnabled,
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(containerColor = adminAccent()),
        ) { Text(confirmText) }
    }
}
