/*
 * Shows one order's details. The order is looked up first among the server documents in the
 * operations bootstrap cache, then in the local account order repository. The screen then renders
 * a back button and an order-number header, followed by either a not-found card or a details card,
 * the order's related documents and one card per product line. Because the screen reads the cache
 * as observed state, a cache refresh can replace the not-found view with the order once it
 * arrives.
 */
package kz.torvelia.core.main_utils.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.formatPlatformDateTime
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.rememberAccountOrderRepository
import kz.torvelia.core.theme.optioColors

/**
 * The order is looked up again whenever the repository, orderId or bootstrap data changes. onBack
 * is called only from the back button.
 */
@Composable
fun OrderDetailsScreen(orderId: String, onBack: () -> Unit) {
    val repository = rememberAccountOrderRepository()
    // collectAsState makes the screen recompose whenever the cache emits a new state, so the
    // remembered lookup below runs again with the new data.
    val bootstrapState by OperationsBootstrapCache.state.collectAsState()
    val bootstrapData = bootstrapState.data
    // Prefer the server document; fall back to a locally stored order matching by id or server id.
    val order = remember(repository, orderId, bootstrapData) {
        // Sales orders and recent movement documents are merged, and the first one whose id equals
        // orderId is converted with toLocalOrder. When bootstrap data is null, both lists are
        // empty, so the lookup goes straight to the repository.
        val serverOrder = mergeOrderDocumentsForUi(
            bootstrapData?.salesOrders.orEmpty(),
            bootstrapData?.recentMovementDocuments.orEmpty(),
        ).firstOrNull { it.id == orderId }?.toLocalOrder()
        // A local order matches by its own id or by its serverDocumentId, so an id taken from a
        // server list still finds an order that was stored locally.
        serverOrder ?: repository.allOrders.firstOrNull { it.id == orderId || it.serverDocumentId == orderId }
    }
    val colors = optioColors()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        OutlinedButton(onClick = onBack) { Text(localizedUiText("Назад", "Артқа", "Back", "Geri")) }
        // The server document number is shown if it is not blank; otherwise the order's own id is
        // used. With serverDocumentNumber "" and id "abc" the header reads "Order abc". With no
        // order found, the orderId argument is shown as given.
        val orderDisplayNumber = order?.let { it.serverDocumentNumber.ifBlank { it.id } } ?: orderId
        Text(
            localizedUiText("Заказ {number}", "Тапсырыс {number}", "Order {number}", "Sipariş {number}", "number" to orderDisplayNumber),
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
        )
        // The header and back button are already placed, so even a missing order still shows which
        // id was requested.
        if (order == null) {
            Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = colors.card)) {
                Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(localizedUiText("Заказ не найден", "Тапсырыс табылмады", "Order not found", "Sipariş bulunamadı"), fontWeight = FontWeight.Bold)
                    Text(
                        localizedUiText(
                            "Обновите список заказов и повторите попытку.",
                            "Тапсырыстар тізімін жаңартып, әрекетті қайталаңыз.",
                            "Refresh the order list and try again.",
                            "Sipariş listesini yenileyip tekrar deneyin.",
                        ),
                        color = colors.textSecondary,
                    )
                }
            }
            // Column is an inline composable, so this return leaves OrderDetailsScreen itself and
            // skips every section below. It is also what lets the code below treat order as
            // non-null.
            return
        }

        Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = colors.card)) {
            Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                OrderDetailValue(localizedUiText("Клиент", "Клиент", "Customer", "Müşteri"), order.clientName)
                OrderDetailValue(localizedUiText("Статус", "Күй", "Status", "Durum"), order.status)
                // toLong drops any fractional part without rounding, so an amount of 1234.9 is
                // shown as "1234 ₸".
                OrderDetailValue(localizedUiText("Сумма", "Сома", "Amount", "Tutar"), "${order.amount.toLong()} ₸")
                OrderDetailValue(localizedUiText("Оплата", "Төлем", "Payment", "Ödeme"), order.paymentType)
                OrderDetailValue(localizedUiText("Филиал", "Филиал", "Branch", "Şube"), order.branchName)
                OrderDetailValue(localizedUiText("Склад", "Қойма", "Warehouse", "Depo"), order.warehouseName)
                OrderDetailValue(localizedUiText("Создал", "Жасаған", "Created by", "Oluşturan"), order.manager)
                OrderDetailValue(
                    localizedUiText("Дата", "Күні", "Date", "Tarih"),
                    if (order.documentDate.isBlank()) formatPlatformDateTime(order.date) else order.documentDate,
                )
                OrderDetailValue(localizedUiText("Комментарий", "Пікір", "Comment", "Yorum"), order.comment)
            }
        }
        // This receives the server document id, which may be empty for purely local orders,
        // together with the same display number used in the header.
        HorecaOrderDocuments(order.serverDocumentId, orderDisplayNumber)
        Text(
            localizedUiText(
                "Товары · {count}",
                "Тауарлар · {count}",
                "Products · {count}",
                "Ürünler · {count}",
                "count" to order.lines.size.toString(),
            ),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        // The header above still shows a count of 0 here, and this message replaces the empty
        // product list.
        if (order.lines.isEmpty()) {
            Text(
                localizedUiText(
                    "В заказе нет товарных строк.",
                    "Тапсырыста тауар жолдары жоқ.",
                    "This order has no product lines.",
                    "Bu siparişte ürün satırı yok.",
                ),
                color = colors.textSecondary,
            )
        } else {
            order.lines.forEach { line ->
                Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = colors.card)) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                        Text(line.productName, fontWeight = FontWeight.SemiBold)
                        // Quantity, unit and price are inserted as they are, without rounding or
                        // number formatting.
                        Text("${line.quantity} ${line.unit} · ${line.priceTenge} ₸", color = colors.textSecondary)
                        Text("${line.amountTenge} ₸", fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
