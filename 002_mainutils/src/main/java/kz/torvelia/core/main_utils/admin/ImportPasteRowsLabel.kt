/*
 * Supplies the label of a control that shows or hides the row paste area. The label reads "Hide
 * paste" while showPaste is true and "Paste rows" otherwise.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kz.torvelia.core.i18n.localizedUiText

@Composable
internal fun RowScope.ImportPasteRowsLabel(showPaste: MutableState<Boolean>) {
    // Reading showPaste.value here recomposes the label on each toggle. The state is never written
    // here, so the caller must flip it.
    Text(
        if (showPaste.value) {
            localizedUiText(
                "\u0421\u043a\u0440\u044b\u0442\u044c \u0432\u0441\u0442\u0430\u0432\u043a\u0443",
                "\u041a\u0456\u0440\u0456\u0441\u0442\u0456\u0440\u0443\u0434\u0456 \u0436\u0430\u0441\u044b\u0440\u0443",
                "Hide paste",
                "Yap\u0131\u015ft\u0131rmay\u0131 gizle",
            )
        } else {
            localizedUiText(
                "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c \u0441\u0442\u0440\u043e\u043a\u0438",
                "\u0416\u043e\u043b\u0434\u0430\u0440\u0434\u044b \u043a\u0456\u0440\u0456\u0441\u0442\u0456\u0440\u0443",
                "Paste rows",
                "Sat\u0131rlar\u0131 yap\u0131\u015ft\u0131r",
            )
        }
    )
}
