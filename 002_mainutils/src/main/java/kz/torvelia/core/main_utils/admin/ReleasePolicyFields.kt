/*
 * Renders the editable release-policy inputs for one platform as five outlined text fields inside
 * a flow row. Each field reads from and writes straight back to a MutableState passed in by the
 * caller, so the caller owns the values and can read them later when saving. The version fields
 * accept any text, while the build and rollout fields drop every non-digit character as it is
 * typed.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kz.torvelia.core.i18n.localizedUiText

@Composable
internal fun FlowRowScope.ReleasePolicyFields(
    currentVersion: MutableState<String>,
    currentBuild: MutableState<String>,
    minimumVersion: MutableState<String>,
    minimumBuild: MutableState<String>,
    rollout: MutableState<String>,
) {
    OutlinedTextField(
        value = currentVersion.value,
        onValueChange = { currentVersion.value = it },
        label = { Text(localizedUiText("Текущая версия", "Ағымдағы нұсқа", "Current version", "Güncel sürüm")) },
        singleLine = true,
    )
    OutlinedTextField(
        value = currentBuild.value,
        onValueChange = { currentBuild.value = it.filter { char -> char.isDigit() } },
        label = { Text(localizedUiText("Текущий build", "Ағымдағы build", "Current build", "Güncel build")) },
        singleLine = true,
    )
    OutlinedTextField(
        value = minimumVersion.value,
        onValueChange = { minimumVersion.value = it },
        label = { Text(localizedUiText("Минимальная версия", "Ең төменгі нұсқа", "Minimum version", "Minimum sürüm")) },
        singleLine = true,
    )
    OutlinedTextField(
        value = minimumBuild.value,
        onValueChange = { minimumBuild.value = it.filter { char -> char.isDigit() } },
        label = { Text(localizedUiText("Минимальный build", "Ең төменгі build", "Minimum build", "Minimum build")) },
        singleLine = true,
    )
    OutlinedTextField(
        value = rollout.value,
        onValueChange = { rollout.value = it.filter { char -> char.isDigit() }.take(3) },
        label = { Text(localizedUiText("Rollout %", "Rollout %", "Rollout %", "Rollout %")) },
        singleLine = true,
    )
}
