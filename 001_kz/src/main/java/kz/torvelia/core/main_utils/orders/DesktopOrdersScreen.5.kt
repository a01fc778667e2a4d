/*
 * A private Compose dialog for editing a local order's client name, amount, payment type and
 * comment. The edits are held in local state and handed back as an edited copy of the order
 * through onSave only when Save is pressed. Dismissing the dialog or pressing Cancel calls
 * onDismiss and drops the edits. Whether the dialog closes after saving is up to the caller.
 */
package kz.torvelia.core.main_utils.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.AdaptiveFormAlert
import kz.torvelia.core.utils.model.LocalOrder

@Composable
internal fun LocalOrderEditDialog(
    order: LocalOrder,
    onDismiss: () -> Unit,
    onSave: (LocalOrder) -> Unit,
) {
    // Keying remember on order.id means that showing the dialog for a different order throws away
    // the typed edits and reloads the fields from that order, while recomposition with the same id
    // keeps them.
    var clientName by remember(order.id) { mutableStateOf(order.clientName) }
    // The amount is edited as a whole-number string, and toLong drops any fractional part, so the
    // field starts with the integer portion.
    var amount by remember(order.id) { mutableStateOf(order.amount.toLong().toString()) }
    var paymentType by remember(order.id) { mutableStateOf(order.paymentType) }
    var comment by remember(order.id) { mutableStateOf(order.comment) }
    // Since the amount field keeps only digits, parsing fails only for empty text or a number too
    // large for Long, such as twenty nines. Saving also needs a non-blank client name.
    val parsedAmount = amount.toLongOrNull()
    val canSave = clientName.isNotBlank() && parsedAmount != null && parsedAmount >= 0

    AdaptiveFormAlert(
        onDismiss = onDismiss,
        title = {
            Text(localizedUiText("Редактировать заказ", "Тапсырысты өңдеу", "Edit order", "Siparişi düzenle"))
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // localizedUiText picks one of the Russian, Kazakh, English and Turkish variants
                // given in that order.
                Text(
                    localizedUiText(
                        "Изменения сохранятся на устройстве до синхронизации.",
                        "Өзгерістер синхрондауға дейін құрылғыда сақталады.",
                        "Changes will stay on this device until synchronization.",
                        "Değişiklikler senkronizasyona kadar bu cihazda tutulur.",
                    ),
                    fontSize = 12.sp,
                )
                OutlinedTextField(
                    value = clientName,
                    onValueChange = { clientName = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(localizedUiText("Клиент", "Клиент", "Client", "Müşteri")) },
                    singleLine = true,
                )
                // Non-digit characters are dropped as the user types, so pasting "1 500" or
                // "15.00" both become "1500".
                OutlinedTextField(
                    value = amount,
                    onValueChange = { amount = it.filter { c -> c.isDigit() } },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(localizedUiText("Сумма", "Сома", "Amount", "Tutar")) },
                    singleLine = true,
                    isError = amount.isNotBlank() && parsedAmount == null,
                )
                OutlinedTextField(
                    value = paymentType,
                    onValueChange = { paymentType = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(localizedUiText("Способ оплаты", "Төлем түрі", "Payment type", "Ödeme türü")) },
                    singleLine = true,
                )
                // Payment type and comment have no validation and may be left empty; only
                // surrounding whitespace is trimmed on save.
                OutlinedTextField(
                    value = comment,
                    onValueChange = { comment = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(localizedUiText("Комментарий", "Түсініктеме", "Comment", "Yorum")) },
                    minLines = 2,
                    maxLines = 4,
                )
            }
        },
        confirmButton = {
            Button(
                enabled = canSave,
                onClick = {
                    onSave(
                        order.copy(
                            clientName = clientName.trim(),
                            amount = parsedAmount!!,
                            paymentType = paymentType.trim(),
                            comment = comment.trim(),
                        ),
                    )
                },
            ) {
                // Save passes a copy with trimmed text fields and the parsed amount. The non-null
                // assertion relies on the button being enabled only when canSave is true.
                Text(localizedUiText("Сохранить", "Сақтау", "Save", "Kaydet"))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // Cancel calls the same onDismiss as dismissing the alert, so unsaved edits are
                // dropped.
                Text(localizedUiText("Отмена", "Бас тарту", "Cancel", "İptal"))
            }
        },
    )
}
