/*
 * The small pieces of the expanded partner card: a label/value row, the customer's activity line
 * (sales, payments, debt), the relationship counts, the map provider chips and the text shown
 * instead of a map when the partner has no coordinates.
 */
package kz.torvelia.core.main_utils.partners

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.partners.model.data.Counterparty
import kz.torvelia.core.maps.MapPreviewProvider
import kz.torvelia.core.operations.OperationCustomerActivityDto
import kz.torvelia.core.theme.optioColors

/**
 * Shows one caption/value pair spread to both edges. The caption is passed through partnerUiText
 * before it is shown. A blank value is shown as "-", so an empty phone still keeps its row.
 */
@Composable
internal fun MobileInfoRow(label: String, value: String) {
    val colors = optioColors()
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(partnerUiText(label), color = colors.textSecondary, fontSize = 12.sp)
        Text(value.ifBlank { "-" }, color = colors.textPrimary, fontSize = 13.sp)
    }
}

/**
 * Three rows of the customer's history. Sales and payments read as "count · sum ₸": receiptCount 3
 * and totalSalesTenge 15000 give "3 · 15000 ₸". Debt shows only the outstanding sum.
 */
@Composable
internal fun CustomerTimelineCard(activity: OperationCustomerActivityDto) {
    MobileInfoRow(localizedUiText("Продажи", "Сатылым", "Sales", "Satışlar"), "${activity.receiptCount} · ${activity.totalSalesTenge} ₸")
    MobileInfoRow(localizedUiText("Оплаты", "Төлемдер", "Payments", "Ödemeler"), "${activity.paymentCount} · ${activity.totalPaidTenge} ₸")
    MobileInfoRow(localizedUiText("Долг", "Қарыз", "Debt", "Borç"), "${activity.outstandingDebtTenge} ₸")
}

/**
 * The caption is the company name, or fullName when the company name is blank. The value joins the
 * product count and stock value, for example "Products 12 · 40000 ₸".
 */
@Composable
internal fun PartnerRelationshipCard(partner: Counterparty, relationship: PartnerRelationshipSummary) {
    MobileInfoRow(
        partner.companyName.ifBlank { partner.fullName },
        localizedUiText("Товары", "Тауарлар", "Products", "Ürünler") + " ${relationship.productCount} · ${relationship.stockValueTenge} ₸",
    )
}

/**
 * One chip per provider. A chip is marked when it equals the selected provider. A click only
 * reports the provider; the caller must store it and pass it back as selected for the mark to
 * move.
 */
@Composable
internal fun PartnerMapProviderSelector(providers: List<MapPreviewProvider>, selected: MapPreviewProvider, onSelected: (MapPreviewProvider) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        providers.forEach { provider ->
            FilterChip(selected = provider == selected, onClick = { onSelected(provider) }, label = { Text(provider.title) })
        }
    }
}

/**
 * The localized template's {address} placeholder is replaced with the partner's address. A blank
 * address becomes "-", giving for example "No coordinates: -".
 */
@Composable
internal fun PartnerMapFallback(partner: Counterparty) {
    Text(
        localizedUiText("Нет координат: {address}", "Координаттар жоқ: {address}", "No coordinates: {address}", "Koordinat yok: {address}")
            .replace("{address}", partner.address.ifBlank { "-" }),
        color = optioColors().textSecondary,
        fontSize = 12.sp,
    )
}
