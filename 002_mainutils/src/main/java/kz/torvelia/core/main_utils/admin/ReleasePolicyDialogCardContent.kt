/*
 * Renders the body of a dialog card for editing one platform's release policy. Every editable
 * value lives in MutableState objects owned by the caller, so edits survive recomposition. Text
 * fields and the forced chip write straight into those states, and nothing is sent until Save.
 * Save builds an AdminReleasePolicyUpdateRequest from the trimmed states, runs the caller's
 * suspend onSave in the given scope, and tracks progress through the shared saving state, while
 * validity is decided by the caller and only read through valid.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kz.torvelia.auth.api.AdminReleasePlatformDto
import kz.torvelia.auth.api.AdminReleasePolicyUpdateRequest
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.theme.OptioThemeColors

/**
 * Declared on ColumnScope, so it can only be placed inside a Column. policy supplies just the
 * platform, which is shown in the title and copied into the request; the editable values come from
 * the state parameters.
 */
@Composable
internal fun ColumnScope.ReleasePolicyDialogCardContent(
    policy: AdminReleasePlatformDto,
    colors: OptioThemeColors,
    currentVersion: MutableState<String>,
    currentBuild: MutableState<String>,
    minimumVersion: MutableState<String>,
    minimumBuild: MutableState<String>,
    rollout: MutableState<String>,
    updateUrl: MutableState<String>,
    forced: MutableState<Boolean>,
    onDismiss: () -> Unit,
    valid: Boolean,
    scope: CoroutineScope,
    onSave: suspend (AdminReleasePolicyUpdateRequest) -> Unit,
    saving: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The platform is uppercased before substitution, so a platform of "android" shows as
        // "ANDROID policy" in English.
        Text(
            localizedUiText(
                ru = "Политика {platform}",
                kk = "{platform} саясаты",
                en = "{platform} policy",
                tr = "{platform} politikası",
                "platform" to policy.platform.uppercase(),
            ),
            color = colors.textPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The five text states are handed on unchanged, and FlowRow wraps the fields onto
            // further rows when the dialog is too narrow to fit them side by side.
            ReleasePolicyFields(
                currentVersion,
                currentBuild,
                minimumVersion,
                minimumBuild,
                rollout,
            )
        }
        // The URL is stored as typed, including surrounding spaces; trimming happens only when the
        // request is built.
        OutlinedTextField(
            value = updateUrl.value,
            onValueChange = { updateUrl.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = {
                Text(
                    localizedUiText(
                    ru = "URL обновления",
                    kk = "Жаңарту URL-і",
                    en = "Update URL",
                    tr = "Güncelleme URL'si",
                ),
                )
            },
            singleLine = true,
        )
        // Each click flips forced, and the label reads the same state, so it switches between the
        // forced and soft wording on the next recomposition.
        FilterChip(
            selected = forced.value,
            onClick = { forced.value = !forced.value },
            label = {
                Text(
                    localizedUiText(
                    ru = if (forced.value) "Принудительное обновление" else "Мягкое обновление",
                    kk = if (forced.value) "Міндетті жаңарту" else "Жеңіл жаңарту",
                    en = if (forced.value) "Forced update" else "Soft update",
                    tr = if (forced.value) "Zorunlu güncelleme" else "Yumuşak güncelleme",
                ),
                )
            },
        )
        Text(
            localizedUiText(
                ru = "Частичный rollout влияет на рекомендацию обновления. Сборки ниже минимальной блокируются только при включённом forced update.",
                kk = "Ішінара rollout жаңарту ұсынысына әсер етеді. Минимумнан төмен жинақтар forced update қосылғанда ғана бұғатталады.",
                en = "Partial rollout affects the update recommendation. Builds below the minimum are blocked only when forced update is enabled.",
                tr = "Kısmi rollout güncelleme önerisini etkiler. Minimumun altındaki build'ler yalnızca forced update etkinse engellenir.",
            ),
            color = colors.textMuted,
            fontSize = 11.sp,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // Cancel only calls onDismiss and leaves the edited states as they are.
            TextButton(onClick = onDismiss) { Text(localizedUiText("Отмена", "Бас тарту", "Cancel", "İptal")) }
            // The button is disabled while saving is true, and saving is set before the coroutine
            // starts, so a second tap during the save cannot launch another request.
            Button(
                enabled = valid && !saving.value,
                onClick = {
                    saving.value = true
                    scope.launch {
                        // runCatching turns the outcome into the new saving value. The block
                        // yields false after onSave returns; a thrown error is passed to
                        // reportAdminScreenUiFailure under the save_release_policy key, and
                        // getOrDefault(false) clears saving as well.
                        saving.value = runCatching {
                            // Numbers are parsed after trimming, with fallbacks for blank or
                            // non-numeric input: a build of " 42 " becomes 42, a build of "abc"
                            // becomes 0, and an empty rollout becomes 100.
                            onSave(
                                AdminReleasePolicyUpdateRequest(
                                    platform = policy.platform,
                                    currentVersion = currentVersion.value.trim(),
                                    currentBuild = currentBuild.value.trim().toLongOrNull() ?: 0L,
                                    minimumSupportedVersion = minimumVersion.value.trim(),
                                    minimumSupportedBuild = minimumBuild.value.trim().toLongOrNull() ?: 0L,
                                    forceUpdate = forced.value,
                                    rolloutPercent = rollout.value.trim().toIntOrNull() ?: 100,
                                    updateUrl = updateUrl.value.trim(),
                                ),
                            )
                            false
                        }.onFailure { error ->
                            reportAdminScreenUiFailure("save_release_policy", error)
                        }.getOrDefault(false)
                    }
                },
            ) {
                // The label follows saving, showing the saving text from the tap until the
                // launched block writes its result.
                Text(
                    if (saving.value) localizedUiText("Сохраняю...", "Сақталуда...", "Saving...", "Kaydediliyor...")
                    else localizedUiText("Сохранить", "Сақтау", "Save", "Kaydet"),
                )
            }
        }
    }
}

/** A save that threw instead of reporting its outcome: written to the error stream with its key. */
internal fun reportAdminScreenUiFailure(operation: String, error: Throwable) {
    System.err.println("admin console: $operation failed: ${error.message}")
}
