/*
 * Builds a release-policy update request for one platform from the caller's form states and passes
 * it to onSave. The platform comes from the existing policy. The other values are read as they are
 * when the call happens; the build strings are parsed to Long and the rollout string to Int.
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
    onSave(
        AdminReleasePolicyUpdateRequest(
            platform = policy.platform,
            currentVersion = currentVersion.value,
            currentBuild = currentBuild.value.toLong(),
            minimumSupportedVersion = minimumVersion.value,
            minimumSupportedBuild = minimumBuild.value.toLong(),
            forceUpdate = forced.value,
            rolloutPercent = rollout.value.toInt(),
            updateUrl = updateUrl.value,
        ),
    )
    // This runs only after onSave returns, so saving stays true for the whole request.
    saving.value = false
}
