/*
 * Keeps the operations bootstrap data in a process-wide state flow and refreshes it incrementally.
 * The delta refresh checks the session snapshot before and after fetching six module lists. It
 * treats access-denied modules apart from real failures, merges the fetched rows into the current
 * data, and commits only through applyIfCurrent with the caller's generation and branch revision.
 * Retail-outlet organizations go to refreshRetailDelta when accessVersion is set, or to refresh
 * otherwise. Every delta outcome except a rejected commit is sent to telemetry with its duration.
 */
package kz.torvelia.core.operations

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings

object OperationsBootstrapCache {
    private val _state = MutableStateFlow(OperationsBootstrapCacheState())
    val state: StateFlow<OperationsBootstrapCacheState> = _state.asStateFlow()
    /**
     * Compared by identity with the session: when it matches, a retail outlet without
     * accessVersion skips refresh and takes the generic delta path below.
     */
    private var unversionedRetailServerSession: OptioCoreSessionSnapshot? = null

    private suspend fun refreshDeltaInternal(
        api: OptioOperationsApi,
        generation: Long,
        branchRevision: Long,
        current: OperationBootstrapDataDto,
        session: OptioCoreSessionSnapshot
    ): Result<OperationBootstrapDataDto> {
        // The identity check means any new snapshot object counts as a changed session, even if
        // its contents are equal; returning here leaves the state untouched.
        if (OptioCoreSessionStore.snapshot.value !== session) {
            return Result.failure(OptioSessionChangedException())
        }
        if (current.profile.organization.module == "RETAIL_OUTLET") {
            // Розничная точка: дельта по accessVersion; без него — полный bootstrap,
            // если эта сессия ещё не отмечена как работающая без версии.
            if (current.accessVersion != null) {
                return refreshRetailDelta(
                    api,
                    generation,
                    branchRevision,
                    current,
                    session
                )
            }
            if (unversionedRetailServerSession !== session) {
                return refresh(api, generation)
            }
        }
        // The delta window starts at the last refresh time, or at the data's generatedAt if the
        // state has never recorded one.
        val since = state.value.lastRefreshAt ?: current.generatedAt
        _state.value = _state.value.copy(
            isRefreshing = true,
            message = null
        )
        val startedAt = getPlatformTimeMillis()
        // The calls run one after another and each yields a Result, so one failure does not stop
        // the rest; balances and routes are fetched whole, with no since bound.
        val products = api.listProducts(since = since, deltaComplete = true)
        val counterparties = api.listCounterparties(since = since, deltaComplete = true)
        val balances = api.listStockBalances(includeReserved = true)
        val visits = api.listVisits(deltaComplete = true, since = since)
        val routes = api.listEmployeeRoutes(deltaComplete = true)
        val movementDocuments = api.listMovementDocuments(
            since = since,
            deltaComplete = true
        )
        // The session may have changed while the requests were suspended, so all fetched results
        // are discarded in that case.
        if (OptioCoreSessionStore.snapshot.value !== session) {
            return Result.failure(OptioSessionChangedException())
        }
        val partialModuleResults = listOf(
            BootstrapRefreshModule.Products to products,
            BootstrapRefreshModule.Counterparties to counterparties,
            BootstrapRefreshModule.StockBalances to balances,
            BootstrapRefreshModule.Visits to visits,
            BootstrapRefreshModule.Routes to routes,
            BootstrapRefreshModule.MovementDocuments to movementDocuments
        )
        // Модули, закрытые для роли, не считаются ошибкой обновления.
        val deniedModules = partialModuleResults
            .filter { (_, result) -> result.exceptionOrNull().isAccessDenied() }
            .map { (module, _) -> module }
            .toSet()
        // Failures without a message are dropped by mapNotNull, so if every failure lacks one, the
        // merge below still runs. Example: products fails with "timeout" and visits is denied, so
        // deniedModules is {Visits} and moduleFailures is ["timeout"].
        val moduleFailures = partialModuleResults
            .filterNot { it.first in deniedModules }
            .mapNotNull { it.second.exceptionOrNull()?.message }
        if (moduleFailures.isNotEmpty()) {
            // Only the first message is reported, and a blank one is replaced by the localized
            // delta-failure text.
            val error = moduleFailures.firstOrNull().orEmpty()
                .ifBlank { OptioStrings.t(OptioStringKey.SyncDeltaFailed) }
            // The status message is written only while this generation is current, so a stale
            // refresh cannot overwrite a newer one; the failure is returned either way.
            if (isCurrentGeneration(generation)) {
                _state.value = _state.value.copy(
                    isRefreshing = false,
                    message = error
                )
            }
            MobileTelemetry.record(
                api = api,
                event = "mobile.bootstrap.refresh",
                target = "bootstrap",
                values = mapOf("mode" to "delta", "status" to "failure"),
                durationMillis = getPlatformTimeMillis() - startedAt
            )
            return Result.failure(IllegalStateException(error))
        }
        // Lists with ids are merged with the fetched rows, while balances and routes are replaced
        // outright; a denied or failed module falls back to an empty list or to the current value.
        // salesOrders receives only documents whose type is SALE in any letter case.
        val merged = current.copy(
            products = mergeProductsById(current.products, products.getOrDefault(emptyList())),
            counterparties = mergeCounterpartiesById(current.counterparties, counterparties.getOrDefault(emptyList())),
            stockBalances = balances.getOrDefault(current.stockBalances),
            visits = mergeVisitsById(current.visits, visits.getOrDefault(emptyList())),
            routes = routes.getOrDefault(current.routes),
            salesOrders = mergeMovementDocumentsById(
                current.salesOrders,
                movementDocuments.getOrDefault(emptyList()).filter { it.type.equals("SALE", ignoreCase = true) }
            ),
            recentMovementDocuments = mergeMovementDocumentsById(
                current.recentMovementDocuments,
                movementDocuments.getOrDefault(emptyList())
            ),
            generatedAt = getPlatformTimeMillis()
        )
        // If the commit is rejected, the caller gets whatever data the state holds, or current
        // when that is null, and no telemetry is recorded.
        if (!applyIfCurrent(merged, generation, branchRevision)) {
            return Result.success(_state.value.data ?: current)
        }
        // Each denied module gets the same hint text. Example: {Products, Routes} produces the
        // label list "товары, маршруты".
        if (deniedModules.isNotEmpty() && isCurrentGeneration(generation)) {
            val deniedLabels = deniedModules.joinToString(", ") { module ->
                when (module) {
                    BootstrapRefreshModule.Products -> "товары"
                    BootstrapRefreshModule.Counterparties -> "партнёры"
                    BootstrapRefreshModule.StockBalances -> "остатки"
                    BootstrapRefreshModule.Visits -> "визиты"
                    BootstrapRefreshModule.Routes -> "маршруты"
                    BootstrapRefreshModule.MovementDocuments -> "документы"
                }
            }
            _state.value = _state.value.copy(
                deniedModules = deniedModules.associateWith {
                    "Нет доступа для этой роли. Обратитесь к владельцу, если раздел нужен для работы."
                },
                message = "Часть данных недоступна вашей роли: $deniedLabels."
            )
        }
        // The counts are the sizes of the fetched delta lists, not of the merged totals; a denied
        // module counts as 0.
        MobileTelemetry.record(
            api = api,
            event = "mobile.bootstrap.refresh",
            target = "bootstrap",
            values = mapOf(
                "mode" to "delta",
                "status" to "success",
                "products" to products.getOrDefault(emptyList()).size.toString(),
                "counterparties" to counterparties.getOrDefault(emptyList()).size.toString(),
                "visits" to visits.getOrDefault(emptyList()).size.toString()
            ),
            durationMillis = getPlatformTimeMillis() - startedAt
        )
        return Result.success(merged)
    }

}
