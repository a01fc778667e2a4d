package kz.torvelia.core.main_utils.main

import kz.torvelia.core.operations.OperationCustomerActivityDto
import kz.torvelia.core.operations.OptioOperationsApi

/** Активность клиентов — вызывает [OptioOperationsApi.listCustomerActivity]. */
suspend fun loadCustomerActivity(api: OptioOperationsApi): Result<List<OperationCustomerActivityDto>> =
    api.listCustomerActivity()
