/*
 * Supplies the label of a control that shows or hides the table paste area. The label reads "Hide
 * paste" while showPaste is true and "Paste from table" otherwise.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kz.torvelia.core.i18n.localizedUiText

@Composable
internal fun RowScope.ImportPasteTableLabel(showPaste: MutableState<Boolean>) {
    // Reading showPaste.value during composition makes the label recompose whenever the state
    // flips. The caller owns and toggles the state, because this function only reads it.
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
                "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c \u0438\u0437 \u0442\u0430\u0431\u043b\u0438\u0446\u044b",
                "\u041a\u0435\u0441\u0442\u0435\u0434\u0435\u043d \u043a\u0456\u0440\u0456\u0441\u0442\u0456\u0440\u0443",
                "Paste from table",
                "Tablodan yap\u0131\u015ft\u0131r",
            )
        }
    )
}
