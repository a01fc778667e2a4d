/*
 * Reloads the operations bootstrap cache after a realtime workspace event, and asks features to
 * refresh only when that reload succeeds.
 */
@file:JvmName("OptioRealtimeSessionRuntimeKt")

package kz.torvelia.core.realtime

import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.WorkspaceRefreshSignal

suspend fun refreshWorkspaceAfterRealtimeEvent(
    refresh: suspend () -> Result<*> = { OperationsBootstrapCache.refresh(OptioOperationsApi()) },
    requestFeatureRefresh: () -> Unit = { WorkspaceRefreshSignal.request() },
) {
    // A failed reload leaves features untouched.
    if (refresh().isSuccess) {
        requestFeatureRefresh()
    }
}
