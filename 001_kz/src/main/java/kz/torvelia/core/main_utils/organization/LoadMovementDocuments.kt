package kz.torvelia.core.main_utils.organization

import androidx.compose.runtime.MutableState
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun loadMovementDocuments(
    shouldLoadOperationalLists: Boolean,
    api: OptioOperationsApi,
    movementDocuments: MutableState<List<OperationMovementDocumentDto>>
): Result<List<OperationMovementDocumentDto>> =
    if (shouldLoadOperationalLists && movementDocuments.value.isEmpty()) {
        api.listMovementDocuments(limit = 500)
    } else {
        // When loading is off and the state is empty, this yields an empty success list.
        Result.success(movementDocuments.value)
    }
