/*
 * Each step that suspends on the network is followed by a check that the session snapshot and
 * generation are still current, and any change fails with OptioSessionChangedException. A delta
 * that cannot be merged safely falls back to refresh, sometimes after wiping the organization
 * cache. A merged result reaches memory through applyIfCurrent and is persisted only after that
 * succeeds.
 */
package kz.torvelia.core.operations

import kz.torvelia.core.i18n.BackendApiException

// Retail delta refresh: fetches bootstrap data changed since the cached snapshot, checks that
// the session and generation are still current, merges the delta into the cached data, and
// persists the result.
// Members used here but declared elsewhere in this object:
//   private fun applyIfCurrent(data: OperationBootstrapDataDto, expectedGeneration: Long, expectedBranchRevision: Long): Boolean
//   suspend fun refresh(api: OptioOperationsApi, expectedGeneration: Long): Result<OperationBootstrapDataDto>
//   fun clearActiveOrganizationCache()
//   private fun persistLocalBootstrap(data: OperationBootstrapDataDto)
//   internal fun isCurrentGeneration(generation: Long): Boolean
object OperationsBootstrapCache {

    /**
     * Starts at zero. The full-refresh fallback after a cache wipe passes this value as its
     * expected generation, not the caller's generation.
     */
    private var activeBranchGeneration = 0L

    private suspend fun refreshRetailDelta(
        api: OptioOperationsApi,
        generation: Long,
        branchRevision: Long,
        current: OperationBootstrapDataDto,
        session: OptioCoreSessionSnapshot
    ): Result<OperationBootstrapDataDto> {
        // The cached snapshot's generatedAt marks the point from which changes are requested.
        val response = api.getBootstrapData(since = current.generatedAt)
        // The comparison is by reference, so any new snapshot object counts as a session change,
        // even one with equal contents.
        if (OptioCoreSessionStore.snapshot.value !== session || !isCurrentGeneration(generation)) {
            return Result.failure(OptioSessionChangedException())
        }
        // Only a 403 or an expired session wipes the organization cache; other errors fail and
        // leave the cache as it is.
        response.exceptionOrNull()?.let { error ->
            if (error.isAccessDenied() || error is OptioSessionExpiredException) clearActiveOrganizationCache()
            return Result.failure(error)
        }
        val delta = response.getOrThrow()
        // A delta for another organization is never merged.
        if (delta.profile.organization.id != session.organizationId) {
            clearActiveOrganizationCache()
            return Result.failure(OptioSessionChangedException())
        }

        // Any cached template or promotion id missing from the delta counts as removed, so these
        // lists must arrive complete. For example, cached promotions {1, 2} and delta {1} force a
        // full refresh.
        val currentTemplateIds = delta.reportBuilderTemplates.mapTo(mutableSetOf(), OperationReportBuilderTemplateDto::id)
        val currentPromotionIds = delta.promotions.mapTo(mutableSetOf(), OperationPromotionDto::id)
        val archivedProductIds = delta.products
            .filterNot { product -> product.isActive }
            .mapTo(mutableSetOf(), OperationProductDto::id)
        val anyCatalogEntityRemoved =
            current.reportBuilderTemplates.any { it.id !in currentTemplateIds } ||
                current.promotions.any { it.id !in currentPromotionIds } ||
                current.products.any { product -> product.isActive && product.id in archivedProductIds }
        // A changed access version or active branch, or removed catalog entries, invalidate the
        // delta and force a full refresh.
        if (
            delta.accessVersion != current.accessVersion ||
            delta.activeBranchId != current.activeBranchId ||
            anyCatalogEntityRemoved
        ) {
            clearActiveOrganizationCache()
            return refresh(api, activeBranchGeneration)
        }
        // Unlike the branch above, this full refresh keeps the cache and the caller's generation.
        if (delta.meta.mode != "DELTA" || delta.meta.truncatedCollections.isNotEmpty()) {
            return refresh(api, generation)
        }

        // Balances are fetched in full unless neither snapshot has any.
        val stockBalances = if (current.stockBalances.isEmpty() && delta.stockBalances.isEmpty()) {
            emptyList()
        } else {
            // The full list, inactive entries included, replaces the cached balances rather than
            // being merged with them.
            val stockResponse = api.listStockBalances(includeInactive = true)
            // A second check is needed because this call also suspends.
            if (OptioCoreSessionStore.snapshot.value !== session || !isCurrentGeneration(generation)) {
                return Result.failure(OptioSessionChangedException())
            }
            stockResponse.exceptionOrNull()?.let { error ->
                if (error.isAccessDenied() || error is OptioSessionExpiredException) clearActiveOrganizationCache()
                return Result.failure(error)
            }
            stockResponse.getOrThrow()
        }

        // Merge changed warehouses into the cached ones by id; entries from the delta win.
        val warehouses = (current.profile.warehouses + delta.profile.warehouses)
            .associateBy(OperationWarehouseDto::id)
            .values
            .toList()
        // Fields not listed here come from the delta. So its generatedAt becomes the starting
        // point of the next refresh. The warehouses above keep first-seen order: current [A1, B1]
        // and delta [B2, C2] give [A1, B2, C2].
        val updated = delta.copy(
            profile = delta.profile.copy(warehouses = warehouses),
            counterparties = mergeCounterpartiesById(current.counterparties, delta.counterparties),
            products = mergeProductsById(current.products, delta.products),
            stockBalances = stockBalances,
            visits = mergeVisitsById(current.visits, delta.visits),
            salesOrders = mergeMovementDocumentsById(current.salesOrders, delta.salesOrders),
            recentMovementDocuments = mergeMovementDocumentsById(
                current.recentMovementDocuments,
                delta.recentMovementDocuments
            )
        )
        // The data is persisted only after it has been applied in memory under the expected
        // generation and branch revision.
        if (!applyIfCurrent(updated, generation, branchRevision)) return Result.failure(OptioSessionChangedException())
        persistLocalBootstrap(updated)
        return Result.success(updated)
    }

    /**
     * Only a BackendApiException whose status code is 403 counts; any other throwable gives false.
     */
    private fun Throwable.isAccessDenied(): Boolean =
        (this as? BackendApiException)?.details?.statusCode == 403
}
