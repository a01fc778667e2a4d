/*
 * Renders one admin user row as a mobile card: name and phone beside a status chip for the user
 * kind, then the organization, role and module, any extra columns the table view has made visible,
 * and two full-width action buttons. The class holds the row, the shared table view state and two
 * callbacks. Each button passes this card's row back to its callback.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import kz.torvelia.core.main_utils.table.PersonalTableViewState
import kz.torvelia.auth.api.BusinessModule
import kz.torvelia.core.i18n.localizedUiText

/**
 * Each instance is bound to a single row, so both callbacks always receive that same row.
 */
internal class MobileUsersListRowContent(
    private val row: AdminUserRow,
    private val tableView: PersonalTableViewState,
    private val onPasswordReset: (AdminUserRow) -> Unit,
    private val onDeviceUnlink: (AdminUserRow) -> Unit,
) {
    @Composable
    operator fun invoke(
        columnScope: ColumnScope,
    ) {
        Column(
            modifier = androidx.compose.ui.Modifier
                .fillMaxWidth()
                .padding(androidx.compose.ui.unit.Dp(14f)),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement
                .spacedBy(androidx.compose.ui.unit.Dp(7f)),
        ) {
            Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                // Weight 1 lets the name and phone column take all the width the chip leaves,
                // which keeps the chip at the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(row.user.fullName, color = adminTextPrimary(), fontSize = androidx.compose.ui.unit.TextUnit(15f, androidx.compose.ui.unit.TextUnitType.Sp), fontWeight = FontWeight.Bold)
                    Text(row.user.phone, color = adminTextSecondary(), fontSize = androidx.compose.ui.unit.TextUnit(13f, androidx.compose.ui.unit.TextUnitType.Sp))
                }
                StatusChip(getTitle(row.user.kind), true)
            }
            // The organization name is cut to one ellipsized line so a long name cannot make the
            // card taller.
            Text(row.organization.name, color = adminTextPrimary(), fontSize = androidx.compose.ui.unit.TextUnit(13f, androidx.compose.ui.unit.TextUnitType.Sp), overflow = TextOverflow.Ellipsis, maxLines = 1)
            // Shows the raw role and the module's display title joined by a middle dot, for
            // example "manager · Sales".
            Text("${row.user.role} · ${getTitle(row.organization.module)}", color = adminTextMuted(), fontSize = androidx.compose.ui.unit.TextUnit(12f, androidx.compose.ui.unit.TextUnitType.Sp))
            // Columns already shown in the card header are skipped.
            tableView.visibleColumns
                .filterNot { it.id in setOf("name", "company", "phone", "role", "kind", "module", "active") }
                .forEach { column -> MobileExtraLine(column.title, consoleValue(row, column.id)) }
            // Keyed on the callback and the row, so the wrapping lambda is rebuilt only when one
            // of them changes rather than on every recomposition.
            val onPasswordResetForRow = remember(onPasswordReset, row) { { onPasswordReset(row) } }
            Button(
                onClick = onPasswordResetForRow,
                modifier = Modifier.fillMaxWidth(),
                shape = androidx.compose.foundation.shape.RoundedCornerShape(androidx.compose.ui.unit.Dp(8f)),
                content = { Text("Сбросить пароль") },
            )
            // Follows the same keying as the password reset handler.
            val onDeviceUnlinkForRow = remember(onDeviceUnlink, row) { { onDeviceUnlink(row) } }
            OutlinedButton(
                onClick = onDeviceUnlinkForRow,
                modifier = Modifier.fillMaxWidth(),
                shape = androidx.compose.foundation.shape.RoundedCornerShape(androidx.compose.ui.unit.Dp(8f)),
                content = { Text("Разорвать привязку устройства") },
            )
        }
    }
}

private fun getTitle(module: BusinessModule): String = module.title

/** A user's kind in the interface language; unknown kinds are shown as written. */
private fun getTitle(kind: String): String = when (kind) {
    "OWNER" -> localizedUiText("Владелец", "Иесі", "Owner", "Sahip")
    "MANAGER" -> localizedUiText("Руководитель", "Басшы", "Manager", "Yönetici")
    "ADMIN" -> localizedUiText("Администратор", "Әкімші", "Administrator", "Yönetici")
    "CASHIER" -> localizedUiText("Кассир", "Кассир", "Cashier", "Kasiyer")
    "SALES_REP" -> localizedUiText("Торговый представитель", "Сауда өкілі", "Sales rep", "Satış temsilcisi")
    else -> kind
}
