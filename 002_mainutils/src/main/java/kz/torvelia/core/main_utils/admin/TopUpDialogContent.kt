/*
 * Renders the body of the branch top-up dialog and reads and writes the MutableState holders
 * supplied by the caller, so edits survive recomposition and stay visible to the caller. Branch
 * chips appear only when the branch list is non-empty. The amount field stores digits only. The
 * caller-supplied amountValue and the selected branch id decide whether confirm is enabled. On
 * confirm, onSubmit gets branch id, amount, comment and invoice number in that order, which
 * differs from the order of the fields on screen.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.auth.api.BranchBillingAccountDto
import kz.torvelia.core.i18n.localizedUiText
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.FilterChip
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.style.TextOverflow

/** Content of the top-up dialog card: branch choice, amount, invoice number, comment and actions. */
internal class TopUpDialogContent(
    private val selectedBranch: BranchBillingAccountDto?,
    private val amountValue: Long,
    private val onDismiss: Function0<Unit>,
    private val onSubmit: Function4<String, Long, String, String, Unit>,
    private val loadMessage: MutableState<String>,
    private val branches: MutableState<List<BranchBillingAccountDto>>,
    private val selectedBranchId: MutableState<String>,
    private val amount: MutableState<String>,
    private val invoiceNumber: MutableState<String>,
    private val comment: MutableState<String>
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Text(
            text = localizedUiText(
                "Счет ведется по филиалам. Администрирование не тарифицируется.",
                "Есеп филиалдар бойынша жүргізіледі. Әкімшілік жұмыс тарифтелмейді.",
                "Billing is tracked by branch. Administration is not charged.",
                "Hesaplama şube bazında tutulur. Yönetim ücretlendirilmez."
            ),
            color = adminTextSecondary(),
            fontSize = 12.sp
        )

        // The load message shows whenever it has visible text; a blank or whitespace-only message
        // draws nothing.
        if (this.loadMessage.value.isNotBlank()) {
            // The message is drawn in the danger colour only while no branches are loaded, so a
            // message that comes with an empty list stands out. With branches present it is drawn
            // in the secondary colour.
            val color = if (this.branches.value.isEmpty()) adminDanger() else adminTextSecondary()
            Text(
                text = this.loadMessage.value,
                color = color,
                fontSize = 12.sp
            )
        }

        if (this.branches.value.isNotEmpty()) {
            Text(
                text = localizedUiText(
                    "Филиал",
                    "Филиал",
                    "Branch",
                    "Şube"
                ),
                color = adminTextSecondary(),
                fontSize = 12.sp
            )

            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The qualified this is needed because the plain this inside the FlowRow block is
                // the row scope. The chips get the same state holders, so tapping one writes
                // selectedBranchId directly.
                TopUpDialogBranchChips(
                    branches = this@TopUpDialogContent.branches,
                    selectedBranchId = this@TopUpDialogContent.selectedBranchId
                )
            }
        }

        OutlinedTextField(
            value = this.amount.value,
            onValueChange = { digitsOnly ->
                this.amount.value = digitsOnly.filter { it.isDigit() }
            },
            modifier = Modifier.fillMaxWidth(),
            label = {
                Text(localizedUiText("Сумма", "Сома", "Amount", "Tutar"))
            },
            singleLine = true
        )

        OutlinedTextField(
            value = this.invoiceNumber.value,
            onValueChange = { this.invoiceNumber.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = {
                Text(localizedUiText("Номер счета", "Шот нөмірі", "Invoice number", "Fatura numarası"))
            },
            singleLine = true
        )

        OutlinedTextField(
            value = this.comment.value,
            onValueChange = { this.comment.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = {
                Text(localizedUiText("Комментарий", "Түсініктеме", "Comment", "Yorum"))
            }
        )

        // A null selectedBranch hides both the balance line and the time zone line. It is a plain
        // value, separate from the selectedBranchId state.
        selectedBranch?.let { branch ->
            DetailLine(
                localizedUiText(
                    "Текущий баланс филиала",
                    "Филиалдың ағымдағы балансы",
                    "Current branch balance",
                    "Mevcut şube bakiyesi"
                ),
                "${formatTenge(branch.balanceTenge)} ₸"
            )

            DetailLine(
                localizedUiText(
                    "Часовой пояс",
                    "Уақыт белдеуі",
                    "Time zone",
                    "Saat dilimi"
                ),
                branch.timeZoneId
            )
        }

        val dialogTitle = localizedUiText(
            "Пополнить",
            "Толықтыру",
            "Top up",
            "Bakiye yükle"
        )

        // For example, an amountValue of 0 or a blank branch id (no chip picked) leaves confirm
        // disabled.
        val enableConfirm = amountValue > 0L && this.selectedBranchId.value.isNotBlank()

        // The remembered lambda reads the branch id, comment and invoice number from state when it
        // is clicked, so it gets current values without keys. amountValue is a captured plain
        // value, so it is a key, and a changed amount rebuilds the lambda instead of submitting a
        // stale one.
        val confirmAction = remember(this.onSubmit, this.amountValue) {
            {
                this.onSubmit(
                    this.selectedBranchId.value,
                    this.amountValue,
                    this.comment.value,
                    this.invoiceNumber.value
                )
            }
        }

        DialogActions(
            dialogTitle,
            enableConfirm,
            onDismiss,
            confirmAction
        )
    }
}

/** One chip per branch account with its balance; tapping a chip selects that branch. */
@Composable
internal fun FlowRowScope.TopUpDialogBranchChips(
    branches: MutableState<List<BranchBillingAccountDto>>,
    selectedBranchId: MutableState<String>,
) {
    branches.value.forEach { branch ->
        FilterChip(
            selected = branch.branchId == selectedBranchId.value,
            onClick = { selectedBranchId.value = branch.branchId },
            label = { Text("${branch.branchName} · ${formatTenge(branch.balanceTenge)} ₸") },
        )
    }
}

/** A label on the left and its value on the right, the value cut to one line. */
@Composable
internal fun DetailLine(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, color = adminTextSecondary(), fontSize = 12.sp)
        Text(value, color = adminTextPrimary(), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** Whole tenge with a space between thousands: 1500000 gives "1 500 000". */
internal fun formatTenge(value: Long): String =
    if (value < 0) "-" + formatTenge(-value) else value.toString().reversed().chunked(3).joinToString(" ").reversed()
