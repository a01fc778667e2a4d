/*
 * Builds the scrollable body of an order document dialog: a header with the chosen document type,
 * order id and total, chips to switch the type, a summary card, three metrics, the optional
 * comment, a print preview, an export status line, extra fields, up to six product lines, and
 * Close and Download PDF buttons. The caller owns `selectedType`; the chips write it, and the
 * title, the type metric, the preview, the 910 hint and the export click all read it. Each chip
 * change therefore recomposes those parts together. The caller decides when `exportMessage` is set
 * and when the dialog closes, through the two callbacks.
 */
package kz.torvelia.core.main_utils.orders.components

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.main_utils.orders.HorecaOrderDocuments
import kz.torvelia.core.theme.OptioThemeColors
import kz.torvelia.core.utils.model.LocalOrder
import kz.torvelia.core.main_utils.orders.orderQuantityText

/**
 * The `ColumnScope` receiver means callers must invoke this from inside a Column. A null
 * `exportMessage` hides the status line, and a null `paymentAllocation` shows a fallback label in
 * the payment metric.
 */
@Composable
internal fun ColumnScope.OrderDocumentDialogContent(
    order: LocalOrder,
    colors: OptioThemeColors,
    documentNumber: String,
    warehouseText: String,
    exportMessage: String?,
    selectedType: MutableState<OrderDocumentType>,
    paymentAllocation: OrderPaymentAllocation?,
    onDismiss: () -> Unit,
    onExport: (OrderDocumentType) -> Unit,
) {
    // Vertical scrolling lets long orders fit. `rememberScrollState` keeps the scroll position
    // across recompositions, such as those caused by switching the document type.
    Column(
        modifier = androidx.compose.ui.Modifier
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // When `serverDocumentNumber` is blank, including whitespace only, the local `order.id` is
        // passed in its place.
        HorecaOrderDocuments(
            order.serverDocumentId,
            order.serverDocumentNumber.ifBlank { order.id },
        )
        Row(
            modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // `weight(1f)` gives the title column all the width left after the amount text. This
            // keeps the amount at its natural width on the right edge.
            Column(
                modifier = androidx.compose.ui.Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                Text(
                    text = OptioStrings.t(selectedType.value.titleKey),
                    color = colors.textPrimary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = order.id,
                    color = colors.textSecondary,
                    fontSize = 12.sp,
                )
            }
            // The total is formatted by `orderListMoneyText` and suffixed with the tenge sign. The
            // same formatting is used for line prices below.
            Text(
                text = "${orderListMoneyText(order.amount)} ₸",
                color = colors.success,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        // Horizontal scrolling keeps every chip reachable when the chips together are wider than
        // the dialog.
        Row(
            modifier = androidx.compose.ui.Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // One chip is created per enum entry, in declaration order. A click assigns the state,
            // so only one chip ever shows as selected.
            OrderDocumentType.entries.forEach { type ->
                FilterChip(
                    selected = selectedType.value == type,
                    onClick = { selectedType.value = type },
                    label = { OrderDocumentTypeLabel(type) },
                )
            }
        }
        Card(
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = colors.cardStrong),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        ) {
            OrderDocumentCardContent(
                documentNumber = documentNumber,
                warehouseText = warehouseText,
                order = order,
                paymentAllocation = paymentAllocation,
            )
        }
        Row(
            modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Three equal weights split the row into thirds. The type metric repeats the header
            // title for the current selection.
            OrderDocumentPreviewMetric("Тип", OptioStrings.t(selectedType.value.titleKey), androidx.compose.ui.Modifier.weight(1f))
            OrderDocumentPreviewMetric("Позиции", order.lines.size.toString(), androidx.compose.ui.Modifier.weight(1f))
            // The fallback label appears when the allocation is null or its state is null.
            OrderDocumentPreviewMetric(
                "Оплата",
                paymentAllocation?.state?.title ?: "Нет данных",
                androidx.compose.ui.Modifier.weight(1f),
            )
        }
        // A comment made only of whitespace counts as blank and is not shown.
        if (order.comment.isNotBlank()) {
            Text(
                text = order.comment,
                color = colors.textSecondary,
                fontSize = 12.sp,
            )
        }
        // The preview receives the current type, so it is redrawn whenever a chip is clicked.
        OrderPrintPreviewSheet(
            order,
            selectedType.value,
            documentNumber,
            warehouseText,
        )
        exportMessage?.let {
            // `isOrderExportErrorMessage` picks the colour: a fixed error colour when it returns
            // true, otherwise the theme's success colour.
            Text(
                text = it,
                color = if (isOrderExportErrorMessage(it)) Color(0xFFB42318) else colors.success,
                fontSize = 11.sp,
            )
        }
        // This hint appears only while the 910 draft type is selected.
        if (selectedType.value == OrderDocumentType.FORM_910_DRAFT) {
            Text(
                text = OptioStrings.t(OptioStringKey.OrderDocumentForm910Hint),
                color = colors.textSecondary,
                fontSize = 12.sp,
            )
        }
        if (order.dynamicFields.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    text = OptioStrings.t(OptioStringKey.OrderDocumentExtraFields),
                    color = colors.textPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
                // A blank field value is shown as "-". Each row also shows the field's id under
                // the label "ID".
                order.dynamicFields.forEach { field ->
                    OrderDocumentMetaRow(field.label, field.value.ifBlank { "-" }, "ID", field.id)
                }
            }
        }
        if (order.lines.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    text = OptioStrings.t(OptioStringKey.OrderDocumentProducts),
                    color = colors.textPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
                // Only the first six lines are listed. For example, an order with 9 lines shows 6
                // rows, and the note below reports 3 more.
                order.lines.take(6).forEach { line ->
                    OrderDocumentMetaRow(
                        line.productName,
                        "${line.quantity.orderQuantityText()} ${line.unit} · ${orderListMoneyText(line.priceTenge)} ₸",
                        OptioStrings.t(OptioStringKey.OrderDocumentAmount),
                        "${orderListMoneyText(line.amountTenge)} ₸",
                    )
                }
                if (order.lines.size > 6) {
                    // The `{count}` placeholder is replaced with the number of hidden lines. If
                    // the localized text lacks the placeholder, it is shown unchanged.
                    Text(
                        text = OptioStrings.t(OptioStringKey.OrderDocumentMoreLines)
                            .replace("{count}", (order.lines.size - 6).toString()),
                        color = colors.textSecondary,
                        fontSize = 11.sp,
                    )
                }
            }
        }
        HorizontalDivider(color = colors.border)
        Row(
            modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            TextButton(onClick = onDismiss) { OrderDocumentButtonLabel("Закрыть") }
            // The type selected at the moment of the click is passed to `onExport`. Nothing here
            // closes the dialog on export; only the Close button calls `onDismiss`.
            Button(
                onClick = { onExport(selectedType.value) },
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = colors.accent),
            ) { OrderDocumentButtonLabel("Скачать PDF") }
        }
    }
}

// Order totals are Double and line prices Long; both are shown rounded and grouped by thousands.
private fun orderListMoneyText(value: Number): String = value.toDouble().orderSummaryMoneyText()
