/*
 * Sends a status change with a reason for one organization. On success it swaps the returned
 * organization into the current list in place and clears the status target. A failure sets only
 * the error message and leaves the target selected.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.auth.api.OrganizationDto
import kz.torvelia.auth.api.OrganizationStatus

fun changeOrganizationStatusAction(
    coroutineScope: CoroutineScope,
    api: OptioAuthApi,
    organization: OrganizationDto,
    nextStatus: OrganizationStatus,
    reason: String,
    organizationsState: MutableState<List<OrganizationDto>>,
    statusTargetState: MutableState<OrganizationDto?>,
    errorMessageState: MutableState<String?>,
) {
    var organizations by organizationsState
    var statusTarget by statusTargetState
    var errorMessage by errorMessageState
    coroutineScope.launch {
        api.changeOrganizationStatus(organization.id, nextStatus, reason)
            .onSuccess { updated ->
                organizations = organizations.map { item ->
                    if (item.id == updated.id) updated else item
                }
                statusTarget = null
            }
            .onFailure { error ->
                errorMessage = consoleOperationErrorMessage(error)
            }
    }
}
