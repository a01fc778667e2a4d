/*
 * Summarizes mobile delivery work for distribution screens. Two helpers classify a delivery
 * fulfillment by its status and its latest attempt. A composable card counts in-transit shipments
 * among documents that pass the Active filter, and totals the tenge collected across every
 * document. The collected total appears only when the caller allows viewing payments. The filter
 * chips get the full document list, the current filter and the change callback.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.operations.OperationDeliveryFulfillmentDto
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.theme.optioColors

/**
 * Names are uppercase, and Set.contains compares exactly, so a status must be uppercased before a
 * membership check.
 */
internal val mobileDeliveryTerminalStatuses = setOf("DELIVERED", "CANCELLED", "REJECTED", "RETURNED")

/**
 * && binds tighter than ||, so this is true when the status is FAILED, or when the shipment is
 * shipped and its latest attempt by attemptedAt failed. For example, a shipped fulfillment with an
 * earlier failed attempt and a later successful one gives false. With no attempts, maxByOrNull
 * yields null and the comparison with true is false.
 */
internal fun OperationDeliveryFulfillmentDto.hasUnresolvedMobileDeliveryFailure(): Boolean =
    status.equals("FAILED", ignoreCase = true) ||
        isMobileShipmentInTransit() && attempts
            .maxByOrNull { it.attemptedAt }
            ?.outcome
            ?.equals("FAILED", ignoreCase = true) == true

/**
 * The comparison ignores case, so "shipped" and "SHIPPED" both count.
 */
internal fun OperationDeliveryFulfillmentDto.isMobileShipmentInTransit(): Boolean =
    status.equals("SHIPPED", ignoreCase = true)

@Composable
internal fun DistributionMobileDeliveryOverview(
    documents: List<OperationMovementDocumentDto>,
    filter: MobileDeliveryFilter,
    onFilterChange: (MobileDeliveryFilter) -> Unit,
    canViewPayments: Boolean,
) {
    val colors = optioColors()
    // Only documents matching the Active filter contribute, and a document without a delivery
    // settlement adds no fulfillments.
    val activeFulfillments = documents.asSequence()
        .filter(MobileDeliveryFilter.Active::matches)
        .flatMap { it.deliverySettlement?.fulfillments.orEmpty().asSequence() }
    // Counts fulfillments rather than documents, so one document with two shipped fulfillments
    // adds 2.
    val inTransitCount = activeFulfillments.count { it.isMobileShipmentInTransit() }
    // Sums over all documents, not just active ones; a missing settlement or amount counts as 0.
    val collectedTenge = documents.sumOf { it.deliverySettlement?.collectedAmountTenge ?: 0L }

    Surface(
        shape = RoundedCornerShape(16.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.border),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = localizedUiText("Сводка по доставкам", "Жеткізу қорытындысы", "Delivery summary", "Teslimat özeti"),
                color = colors.textPrimary,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                MobileDeliveryValue(
                    label = localizedUiText("Отгрузок в пути", "Жолдағы жөнелтілімдер", "Shipments in transit", "Yoldaki sevkiyatlar"),
                    value = inTransitCount.toString(),
                    modifier = Modifier.weight(1f),
                )
                // Without payment permission the row shows only the in-transit count, which then
                // keeps its full weight.
                if (canViewPayments) {
                    MobileDeliveryValue(
                        label = localizedUiText("Получено при доставке", "Жеткізу кезінде алынды", "Collected on delivery", "Teslimatta tahsil edildi"),
                        value = "$collectedTenge ₸",
                        modifier = Modifier.weight(1f),
                    )
                }
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                MobileDeliveryFilterChips(
                    documents = documents,
                    filter = filter,
                    onFilterChange = onFilterChange,
                )
            }
        }
    }
}

@Composable
private fun MobileDeliveryValue(
    label: String,
    value: String,
    modifier: Modifier,
) {
    val colors = optioColors()
    // The value is shown above its smaller secondary-colored label.
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(value, color = colors.textPrimary, style = MaterialTheme.typography.titleMedium)
        Text(label, color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Uses the same language argument order as the other localizedUiText calls here.
 */
internal fun distributionMyTripTitle(): String =
    localizedUiText("Мой рейс", "Менің рейсім", "My trip", "Seferim")
