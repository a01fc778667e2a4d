/*
 * Keeps bootstrap data with its update time and turns it into cache state.
 */
package kz.torvelia.core.operations

import kotlin.collections.associateWith

internal data class BranchWorkspaceSnapshot(
    val data: OperationBootstrapDataDto,
    val updatedAt: Long
) {
    /**
     * Marks every refresh module fresh as of the single updatedAt time.
     */
    fun toState(generation: Long): OperationsBootstrapCacheState = OperationsBootstrapCacheState(
        lastRefreshAt = updatedAt,
        generation = generation,
        data = data,
        moduleLastRefreshAt = BootstrapRefreshModule.entries.associateWith { updatedAt }
    )
}
