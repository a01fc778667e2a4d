/*
 * Suspending extension listing counterparties with a fixed limit of 500, returning the API's
 * Result unchanged.
 */
package kz.torvelia.core.main_utils.visits

import kz.torvelia.core.operations.OperationCounterpartyDto
import kz.torvelia.core.operations.OptioOperationsApi

suspend fun OptioOperationsApi.counterpartiesAsync(): Result<List<OperationCounterpartyDto>> =
    listCounterparties(limit = 500)
