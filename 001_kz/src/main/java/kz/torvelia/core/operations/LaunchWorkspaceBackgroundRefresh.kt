/*
 * Runs a background bootstrap refresh for one workspace generation and logs its start and its
 * outcome.
 */
package kz.torvelia.core.operations

internal suspend fun launchWorkspaceBackgroundRefresh(
    generation: Long,
    api: OptioOperationsApi,
) {
    // Stops early unless this generation is still current, so a superseded request neither
    // refreshes nor logs.
    if (!OperationsBootstrapCache.isCurrentGeneration(generation)) return
    OperationsBootstrapCache.logWorkspaceSwitch("WORKSPACE_BACKGROUND_REFRESH_STARTED")
    // The refresh gets the same generation, and a failure is only logged here and never rethrown.
    OperationsBootstrapCache.refresh(api, generation)
        .onSuccess { OperationsBootstrapCache.logWorkspaceSwitch("WORKSPACE_BACKGROUND_REFRESH_FINISHED") }
        .onFailure { OperationsBootstrapCache.logWorkspaceSwitch("WORKSPACE_BACKGROUND_REFRESH_FAILED") }
}
