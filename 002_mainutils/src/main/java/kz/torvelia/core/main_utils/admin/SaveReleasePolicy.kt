/*
 * Builds a release-policy update request for one platform from the caller's form states and passes
 * it to onSave. The platform comes from the existing policy. The other values are read as they are
 * when the call happens; the build strings are parsed to Long (blank or non-numeric gives 0) and the
 * rollout string to Int (blank or non-numeric gives 100), as the release policy dialog does.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.runtime.MutableState
import kz.torvelia.auth.api.AdminReleasePlatformDto
import kz.torvelia.auth.api.AdminReleasePolicyUpdateRequest

private suspend fun saveReleasePolicy(
    policy: AdminReleasePlatformDto,
    currentVersion: MutableState<String>,
    currentBuild: MutableState<String>,
    minimumVersion: MutableState<String>,
    minimumBuild: MutableState<String>,
    forced: MutableState<Boolean>,
    rollout: MutableState<String>,
    updateUrl: MutableState<String>,
    saving: MutableState<Boolean>,
    onSave: suspend (AdminReleasePolicyUpdateRequest) -> Unit,
) {
    val parsedCurrentBuild = currentBuild.value.trim().toLongOrNull() ?: 0L
    val parsedMinimumBuild = minimumBuild.value.trim().toLongOrNull() ?: 0L
    val parsedRollout = rollout.value.trim().toIntOrNull() ?: 100
    onSave(
        AdminReleasePolicyUpdateRequest(
            platform = policy.platform,
            currentVersion = currentVersion.value,
            currentBuild = parsedCurrentBuild,
            minimumSupportedVersion = minimumVersion.value,
            minimumSupportedBuild = parsedMinimumBuild,
            forceUpdate = forced.value,
            rolloutPercent = parsedRollout,
            updateUrl = updateUrl.value,
        ),
    )
    // This runs only after onSave returns, so saving stays true for the whole request.
    saving.value = false
}
