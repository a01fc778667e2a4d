/*
 * Renders the mobile delivery overview as a lazy list item from the current documents and the
 * active filter. Picking a filter writes its `name` into the shared `filterName` state, which the
 * caller owns. Payment details are shown to forwarders and to any profile allowed to view client
 * payments.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kz.torvelia.core.access.canViewClientPayments
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.utils.model.data.UserProfile

internal class ForwarderDeliveryFilter(
    private val mobileFilter: MobileDeliveryFilter,
    private val filterName: MutableState<String>,
    private val isForwarder: Boolean,
    private val profile: UserProfile,
    private val documents: MutableState<List<OperationMovementDocumentDto>>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val list = documents.value
        // The string stored is the enum constant's `name`, so reading it back requires matching
        // `MobileDeliveryFilter` names exactly.
        val onFilterChange =
            remember(filterName) { { filter: MobileDeliveryFilter -> filterName.value = filter.name } }
        // The last argument is true for forwarders even when `canViewClientPayments` is false.
        DistributionMobileDeliveryOverview(
            list,
            mobileFilter,
            onFilterChange,
            isForwarder || profile.canViewClientPayments(),
        )
    }
}
