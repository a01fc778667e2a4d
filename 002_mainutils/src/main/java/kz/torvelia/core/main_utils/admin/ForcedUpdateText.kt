/*
 * Shows one line that says whether forced update is on, by reading the caller's Boolean state and
 * putting a localized word into the {state} placeholder.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kz.torvelia.core.i18n.localizedUiText

@Composable
internal fun ForcedUpdateText(forced: MutableState<Boolean>) {
    Text(
        text = localizedUiText(
            "Forced update {state}",
            "Forced update {state}",
            "Forced update {state}",
            "Forced update {state}",
            "state" to if (forced.value) {
                localizedUiText("включён", "қосулы", "enabled", "etkin")
            } else {
                localizedUiText("выключен", "өшірулі", "disabled", "devre dışı")
            },
        ),
    )
}
