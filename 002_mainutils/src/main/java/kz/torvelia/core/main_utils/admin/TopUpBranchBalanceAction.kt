/*
 * Launches a branch top-up for one organization and writes every outcome back through the
 * passed-in Compose states. On success it reloads the organization list, posts a localized
 * confirmation and clears the top-up target. On failure it sets only the error message.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.auth.api.OrganizationDto
import kz.torvelia.core.i18n.localizedUiText

fun topUpBranchBalanceAction(
    coroutineScope: CoroutineScope,
    api: OptioAuthApi,
    organization: OrganizationDto,
    branchId: String,
    amount: Long,
    comment: String,
    invoiceNumber: String,
    organizationsState: MutableState<List<OrganizationDto>>,
    consoleMessageState: MutableState<String?>,
    topUpTargetState: MutableState<OrganizationDto?>,
    errorMessageState: MutableState<String?>,
) {
    var organizations by organizationsState
    var consoleMessage by consoleMessageState
    var topUpTarget by topUpTargetState
    var errorMessage by errorMessageState
    coroutineScope.launch {
        // The reload, message and cleared target run only after the top-up returns success. The
        // reloaded list is sorted by status, then name, creation time and id, so ties never depend
        // on server order.
        api.topUpBranchBalance(organization.id, branchId, amount, comment, invoiceNumber)
            .onSuccess {
                // A failed reload keeps the current list; the top-up itself already succeeded.
                api.listOrganizations()
                    .onSuccess { loaded ->
                        organizations = loaded.sortedWith(
                            compareBy<OrganizationDto> { it.status }
                                .thenBy { it.name }
                                .thenBy { it.createdAt }
                                .thenBy { it.id },
                        )
                    }
                // The message is set after the reload attempt, whether that attempt succeeded or
                // not. The formatted amount fills the {amount} placeholder in each language
                // variant.
                consoleMessage = localizedUiText(
                    "Баланс филиала пополнен: {amount} тг",
                    "Филиал балансы толықтырылды: {amount} тг",
                    "Branch balance topped up: {amount} ₸",
                    "Şube bakiyesi yüklendi: {amount} ₸",
                    "amount" to formatTenge(amount),
                )
                // On failure the target stays set, so the same organization remains selected for
                // another try.
                topUpTarget = null
            }
            .onFailure { error ->
                errorMessage = consoleOperationErrorMessage(error)
            }
    }
}
