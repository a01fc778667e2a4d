package kz.torvelia.core.main_utils.main

import kz.torvelia.core.operations.OperationReorderSuggestionDto
import kz.torvelia.core.operations.OptioOperationsApi

/** Предложения пополнения — вызывает [OptioOperationsApi.listReorderSuggestions]. */
suspend fun loadReorderSuggestions(api: OptioOperationsApi): Result<List<OperationReorderSuggestionDto>> =
    api.listReorderSuggestions()
