/*
 * Computes summary figures from the preview's parsed orders and row errors, then passes text to
 * AdaptiveFormAlert's title, content and button slots. The dialog stores no state, so every figure
 * is recomputed from the preview on each recomposition. The caller's onConfirm runs only from the
 * confirm button, which stays disabled until at least one order parsed. The same onDismiss serves
 * both the cancel button and the alert's own dismiss request.
 */
package kz.torvelia.core.main_utils.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.AdaptiveFormAlert
import kz.torvelia.core.utils.model.LocalOrder

// Previews a bulk order import: totals, duplicate IDs, the first orders and
// row errors, with confirm and dismiss buttons.

@Composable
internal fun OrderBulkImportPreviewDialog(
    preview: OrderBulkImportPreview,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    val orders = preview.result.orders
    val errors = preview.result.errors
    // Amounts are summed first and then converted with toLong. For fractional amounts the total is
    // truncated, not rounded, so 100.6 + 200.6 shows as 301.
    val totalAmount = orders.sumOf { it.amount }.toLong()
    // Names are trimmed and lowercased before counting, so "Client A" and " client a " count as
    // one customer. Blank names are dropped rather than counted as a client.
    val uniqueClients = orders
        .map { it.clientName.trim().lowercase() }
        .filter { it.isNotBlank() }
        .toSet()
        .size
    // groupBy keeps the order in which IDs first appear, so the duplicate keys follow file order.
    // The six IDs listed below are therefore the earliest repeated ones, not an arbitrary pick.
    val duplicateIds = orders
        .groupBy { it.id }
        .filterValues { it.size > 1 }
        .keys
    // Orders with no product lines are only counted here; they stay in the list and are still
    // imported on confirm.
    val withoutLines = orders.count { it.lines.isEmpty() }

    AdaptiveFormAlert(
        onDismissRequest = onDismiss,
        title = {
            Text(
                localizedUiText(
                    "Импорт заказов",
                    "Тапсырыстарды импорттау",
                    "Import orders",
                    "Siparişleri içe aktar",
                ),
            )
        },
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Each localizedUiText call passes the same message in Russian, Kazakh, English
                // and Turkish. The braced placeholders are paired by name with the values that
                // follow.
                Text(
                    localizedUiText(
                        "{file}: готово к импорту {orders}, ошибок {errors}",
                        "{file}: импортқа {orders} дайын, қате {errors}",
                        "{file}: {orders} ready to import, {errors} errors",
                        "{file}: içe aktarmaya hazır {orders}, hata {errors}",
                        "file" to preview.fileName,
                        "orders" to orders.size.toString(),
                        "errors" to errors.size.toString(),
                    ),
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    localizedUiText(
                        "Сумма: {amount} ₸ · клиентов: {clients} · без товарных строк: {withoutLines}",
                        "Сома: {amount} ₸ · клиенттер: {clients} · тауар жолдары жоқ: {withoutLines}",
                        "Amount: {amount} ₸ · customers: {clients} · without product lines: {withoutLines}",
                        "Tutar: {amount} ₸ · müşteriler: {clients} · ürün satırı olmayan: {withoutLines}",
                        "amount" to totalAmount.toString(),
                        "clients" to uniqueClients.toString(),
                        "withoutLines" to withoutLines.toString(),
                    ),
                    fontSize = 12.sp,
                    color = Color(0xFF667085),
                )
                // The duplicate warning appears only when some ID repeats. It is cut to six IDs
                // and, unlike the order and error lists, gives no count of the rest.
                if (duplicateIds.isNotEmpty()) {
                    Text(
                        localizedUiText(
                            "Дубликаты ID в файле: {ids}",
                            "Файлдағы қайталанатын ID: {ids}",
                            "Duplicate IDs in the file: {ids}",
                            "Dosyadaki yinelenen kimlikler: {ids}",
                            "ids" to duplicateIds.take(6).joinToString(", "),
                        ),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = Color(0xFFB54708),
                    )
                }
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Order rows are built by plain string interpolation, so they are not
                    // localized. The amount is truncated the same way as the total, and status
                    // appears in its string form.
                    orders.take(8).forEach { order ->
                        Text(
                            "${order.id}: ${order.clientName} · ${order.amount.toLong()} ₸ · ${order.status}",
                            fontSize = 12.sp,
                        )
                    }
                    // With 11 orders, eight rows appear, followed by "+ 3 more orders"; at exactly
                    // 8 no remainder line is shown.
                    if (orders.size > 8) {
                        Text(
                            localizedUiText(
                                "+ еще {count} заказов",
                                "+ тағы {count} тапсырыс",
                                "+ {count} more orders",
                                "+ {count} sipariş daha",
                                "count" to (orders.size - 8).toString(),
                            ),
                            fontSize = 12.sp,
                            color = Color(0xFF667085),
                        )
                    }
                }
                if (errors.isNotEmpty()) {
                    Text(
                        localizedUiText(
                            "Ошибки строк",
                            "Жол қателері",
                            "Row errors",
                            "Satır hataları",
                        ),
                        fontWeight = FontWeight.Bold,
                        color = Color(0xFFB42318),
                    )
                    // The first eight errors are joined with newlines into one Text block, each in
                    // its string form.
                    Text(
                        errors.take(8).joinToString("\n"),
                        fontSize = 12.sp,
                        color = Color(0xFFB42318),
                    )
                    // The errors use the same cap of eight as the order rows, so 10 errors show
                    // eight lines and "+ 2 more errors".
                    if (errors.size > 8) {
                        Text(
                            localizedUiText(
                                "+ еще {count} ошибок",
                                "+ тағы {count} қате",
                                "+ {count} more errors",
                                "+ {count} hata daha",
                                "count" to (errors.size - 8).toString(),
                            ),
                            fontSize = 12.sp,
                            color = Color(0xFFB42318),
                        )
                    }
                }
            }
        },
        confirmButton = {
            Button(onClick = onConfirm, enabled = orders.isNotEmpty()) {
                // The count covers only parsed orders; errors are not included. A file with
                // nothing but errors shows "Import 0" on a disabled button.
                Text(
                    localizedUiText(
                        "Импортировать {count}",
                        "{count} импорттау",
                        "Import {count}",
                        "{count} içe aktar",
                        "count" to orders.size.toString(),
                    ),
                )
            }
        },
        dismissButton = {
            OutlinedButton(onClick = onDismiss) {
                // Cancel calls the same onDismiss as a dismiss request from outside the dialog, so
                // the caller cannot tell the two apart.
                Text(
                    localizedUiText(
                        "Отмена",
                        "Болдырмау",
                        "Cancel",
                        "İptal",
                    ),
                )
            }
        },
    )
}
