/*
 * Renders the expanded body of a partner card as one vertical column: an optional activity
 * timeline, an optional relationship summary, contact and tax rows, a map or its fallback, and two
 * rows of action buttons. All data arrives as parameters and the composable keeps no state of its
 * own. The selected map provider is owned by the caller, which gets changes back through
 * onMapPreviewProviderChange. Edit, create-order and accept-payment clicks are passed to
 * callbacks, while the call and route buttons open URLs themselves through openUrl.
 */
package kz.torvelia.core.main_utils.partners

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import kz.torvelia.core.GeoCoordinates
import kz.torvelia.core.openUrl
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.main_utils.partners.model.data.Counterparty
import kz.torvelia.core.maps.MapPreviewProvider
import kz.torvelia.core.maps.PlatformMapPreview
import kz.torvelia.core.operations.OperationCustomerActivityDto
import kz.torvelia.core.theme.OptioThemeColors

// Expanded details of a partner card, shown inside its AnimatedVisibility.
@Composable
internal fun AnimatedVisibilityScope.PartnerMobileCardContent(
    colors: OptioThemeColors,
    activity: OperationCustomerActivityDto?,
    relationship: PartnerRelationshipSummary,
    partner: Counterparty,
    coordinates: GeoCoordinates?,
    mapPreviewProviders: List<MapPreviewProvider>,
    mapPreviewProvider: MapPreviewProvider,
    onMapPreviewProviderChange: (MapPreviewProvider) -> Unit,
    routeUrl: String,
    onEdit: () -> Unit,
    canEdit: Boolean,
    onCreateOrder: () -> Unit,
    onAcceptPayment: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The divider separates this content from the card header above it.
        HorizontalDivider(color = colors.border)
        // The timeline appears only when activity data exists, and a null activity produces no
        // placeholder.
        activity?.let { dto ->
            CustomerTimelineCard(dto)
        }
        if (relationship.isNotEmpty) {
            PartnerRelationshipCard(
                partner = partner,
                relationship = relationship,
            )
        }
        MobileInfoRow(partnerText(OptioStringKey.PartnerPhoneLabel), partner.phone)
        // Prefers iin, then bin, and shows "-" only when both are null.
        MobileInfoRow(partnerText(OptioStringKey.PartnerTaxIdLabel), partner.iin ?: partner.bin ?: "-")
        MobileInfoRow(partnerText(OptioStringKey.PartnerAddressLabel), partner.address)
        // Both rows are shown together when either the branch name or the assigned user name is
        // non-blank, so a blank branch name still gets a localized fallback label.
        if (partner.branchName.isNotBlank() || partner.assignedUserName.isNotBlank()) {
            MobileInfoRow(
                label = "Филиал",
                value = partner.branchName.ifBlank { partnerUiText("Текущий филиал") },
            )
            // When assignedUserName is blank this falls back to responsibleSalesRep, which may
            // itself be blank.
            MobileInfoRow(
                label = "Ответственный",
                value = partner.assignedUserName.ifBlank { partner.responsibleSalesRep },
            )
        }
        // Coordinates decide the layout: with them the provider selector and a live preview
        // appear, and without them PartnerMapFallback is shown instead.
        if (coordinates != null) {
            PartnerMapProviderSelector(
                providers = mapPreviewProviders,
                selected = mapPreviewProvider,
                onSelected = onMapPreviewProviderChange,
            )
            // The same provider value drives both the selector and the preview. An empty list and
            // a lambda that does nothing are passed positionally.
            PlatformMapPreview(
                coordinates,
                partner.companyName,
                routeUrl,
                mapPreviewProvider,
                emptyList(),
                {},
                modifier = Modifier
                    .fillMaxWidth()
                    .height(150.dp)
                    .clip(RoundedCornerShape(12.dp)),
            )
        } else {
            PartnerMapFallback(partner = partner)
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Only digits are kept for the tel: URL, so "12-34-56" becomes "123456".
            val phoneDigits = partner.phone.filter(Char::isDigit)
            // The call button needs at least ten digits, so "123456" with six digits leaves it
            // disabled.
            OutlinedButton(
                onClick = {
                    openUrl("tel:$phoneDigits")
                },
                modifier = Modifier.weight(1f),
                enabled = phoneDigits.length >= 10,
                shape = RoundedCornerShape(10.dp),
            ) {
                Text("Позвонить")
            }
            // The route button is disabled when routeUrl is blank, even if a map is shown.
            OutlinedButton(
                onClick = { openUrl(routeUrl) },
                modifier = Modifier.weight(1f),
                enabled = routeUrl.isNotBlank(),
                shape = RoundedCornerShape(10.dp),
            ) {
                Text("Маршрут")
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Editing depends only on canEdit, which the caller decides.
            OutlinedButton(
                onClick = onEdit,
                modifier = Modifier.weight(1f),
                enabled = canEdit,
                shape = RoundedCornerShape(10.dp),
            ) {
                Text(partnerText(OptioStringKey.PartnerEditButton))
            }
            // Creating an order is enabled only when partner.role contains "Клиент", ignoring
            // case.
            Button(
                onClick = onCreateOrder,
                modifier = Modifier.weight(1f),
                enabled = partner.role.contains("Клиент", ignoreCase = true),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF18779C)),
            ) {
                Text(partnerText(OptioStringKey.PartnerCreateOrderButton))
            }
            // The debt figure comes from activity.outstandingDebtTenge and falls back to
            // partner.balance when activity or that value is null. For example, with no activity
            // and a balance of 0 the button stays disabled.
            Button(
                onClick = onAcceptPayment,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = colors.success),
                enabled = (activity?.outstandingDebtTenge ?: partner.balance.toLong()) > 0L,
                shape = RoundedCornerShape(10.dp),
            ) {
                Text(partnerText(OptioStringKey.PartnerAcceptPaymentButton))
            }
        }
    }
}
