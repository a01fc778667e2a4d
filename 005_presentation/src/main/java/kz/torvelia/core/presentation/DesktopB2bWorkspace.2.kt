/*
 * Renders a Compose desktop panel where a supplier issues invitations for a chosen customer,
 * outlet and warehouse, lists current invitations and connected accounts, and revokes either.
 * Every server call goes through the local change helper, which raises the loading flag, runs the
 * action and then refetches the whole access snapshot, so both lists reflect the result. The
 * access snapshot, the last issued invitation and the status line are remembered state shared by
 * all buttons, and the loading flag disables them while a call runs. An initial empty change fills
 * the lists when the panel first appears.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import kotlinx.coroutines.launch
import kz.torvelia.core.operations.B2bInvitationResult
import kz.torvelia.core.operations.B2bSupplierAccess
import kz.torvelia.core.operations.B2bSupplierInvitationRequest
import kz.torvelia.core.operations.B2bSupplierSetup
import kz.torvelia.core.operations.OptioOperationsApi

// B2B access panel: issuing Telegram invitations, the list of invitations and the connected accounts.
@Composable
internal fun B2bAccessPanel(api: OptioOperationsApi, setup: B2bSupplierSetup) {
    val scope = rememberCoroutineScope()
    val access = remember { mutableStateOf<B2bSupplierAccess?>(null) }
    val invitation = remember { mutableStateOf<B2bInvitationResult?>(null) }
    val customer = remember { mutableStateOf("") }
    val outlet = remember { mutableStateOf("") }
    // Preselects a warehouse only when setup has exactly one; singleOrNull gives null for zero or
    // several, and orEmpty turns that into an empty id that keeps the issue button disabled. With
    // a single warehouse of id w1 the field starts as w1.
    val warehouse = remember { mutableStateOf(setup.warehouses.singleOrNull()?.id.orEmpty()) }
    val loading = remember { mutableStateOf(false) }
    val status = remember { mutableStateOf("") }
    // Runs the action in the background, then reloads the access lists; errors go to the status line.
    fun change(action: suspend () -> Unit) {
        scope.launch {
            loading.value = true
            // The action and the refetch share one runCatching, so a failing action skips the
            // reload and the previous snapshot stays on screen; an exception without a message
            // falls back to the fixed text.
            runCatching {
                action()
                access.value = api.b2bSupplierAccess()
            }
                .onFailure { status.value = it.message ?: "Не удалось загрузить B2B-доступ" }
            // Reached after both success and failure because runCatching does not rethrow, so
            // buttons are re-enabled either way.
            loading.value = false
        }
    }
    // Keyed on api, so the load runs on first composition and again only if a different api
    // instance is passed.
    LaunchedEffect(api) { change {} }

    Text("Приглашение в Telegram", style = MaterialTheme.typography.titleMedium)
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        B2bChoice("Контрагент", setup.customers, customer.value, "Выберите контрагента") {
            customer.value = it
        }
        // Outlet may stay blank and is then sent as an empty id; only customer and warehouse gate
        // the button.
        B2bChoice("Торговая точка", setup.customers, outlet.value, "Как у контрагента") {
            outlet.value = it
        }
        B2bChoice("Склад", setup.warehouses, warehouse.value, "Выберите склад") {
            warehouse.value = it
        }
        Button(
            onClick = {
                change {
                    val issued = api.issueB2bSupplierInvitation(
                        B2bSupplierInvitationRequest(
                            customerId = customer.value,
                            outletId = outlet.value,
                            warehouseId = warehouse.value
                        )
                    )
                    invitation.value = issued
                    // A null URL means the server returned only a code, and the status text says
                    // so.
                    status.value = if (issued.invitationUrl == null) {
                        "Создан PENDING-код приглашения. Для одноразовой ссылки Telegram настройте bot username и webhook."
                    } else {
                        "Создана одноразовая ссылка для клиента"
                    }
                }
            },
            enabled = !loading.value && customer.value.isNotBlank() && warehouse.value.isNotBlank(),
            content = { Text("Выдать код") }
        )
    }
    // Copying the state into a local val lets the null check smart-cast it for the rest of the
    // block.
    val issued = invitation.value
    if (issued != null) {
        // Prefers the link and falls back to the code, so the field and the copy button always
        // work on the same text.
        val invitationText = issued.invitationUrl ?: issued.invitationCode
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            OutlinedTextField(
                value = invitationText,
                onValueChange = {},
                readOnly = true,
                singleLine = true,
                modifier = Modifier.weight(1f),
                label = {
                    Text(
                        if (issued.invitationUrl == null) "Код приглашения" else "Ссылка-приглашение"
                    )
                }
            )
            OutlinedButton(
                onClick = {
                    Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(invitationText), null)
                    status.value = "Ссылка скопирована"
                }
            ) {
                Text(if (issued.invitationUrl == null) "Копировать код" else "Копировать ссылку")
            }
        }
        if (issued.invitationUrl == null) {
            Text("Для ссылки Telegram требуется настроить бота B2B.")
        }
    }
    if (status.value.isNotBlank()) Text(status.value)

    Text("Приглашения", style = MaterialTheme.typography.titleMedium)
    val invitationRows = access.value?.invitations.orEmpty()
    if (invitationRows.isEmpty()) {
        // Shows the loading text only while no snapshot exists and a call is running; if the first
        // load fails, access stays null and the empty message is shown instead.
        Text(if (access.value == null && loading.value) "Загружаем…" else "Действующих приглашений нет.")
    } else {
        invitationRows.forEach { row ->
            B2bRow(
                setup.customers.label(row.customerId),
                setup.customers.label(row.outletId),
                setup.warehouses.label(row.warehouseId),
                b2bInviteDate(row.expiresAt),
                row.status.invitationStatus()
            ) {
                // Only PENDING invitations get a revoke button; other statuses are listed
                // read-only.
                if (row.status == "PENDING") {
                    TextButton(
                        onClick = {
                            change {
                                val revoked = api.revokeB2bSupplierInvitation(row.id)
                                // Clears the issued-invitation box when the revoked invitation is
                                // the one shown there, so its link or code is no longer offered
                                // for copying.
                                if (invitation.value?.invitationId == revoked.invitationId) {
                                    invitation.value = null
                                }
                                status.value = "Приглашение отозвано"
                            }
                        },
                        enabled = !loading.value,
                        content = { Text("Отозвать") }
                    )
                }
            }
        }
    }

    Text("Подключённые клиенты", style = MaterialTheme.typography.titleMedium)
    val accounts = access.value?.accounts.orEmpty()
    // On an empty list this message is shown and the loop below draws nothing.
    if (accounts.isEmpty()) Text("Клиенты ещё не подключены.")
    accounts.forEach { account ->
        B2bRow(
            account.customerName,
            account.outletName,
            account.warehouseName,
            if (account.revoked) "Отозван" else "Активен"
        ) {
            // Revoked accounts stay listed with their status but without a revoke button.
            if (!account.revoked) {
                TextButton(
                    onClick = {
                        change {
                            // The refetch in change then reloads the list, so this row shows the
                            // revoked status and loses its button.
                            api.revokeB2bSupplierAccount(account.id)
                            status.value = "Доступ клиента отозван"
                        }
                    },
                    enabled = !loading.value,
                    content = { Text("Отозвать") }
                )
            }
        }
    }
}
