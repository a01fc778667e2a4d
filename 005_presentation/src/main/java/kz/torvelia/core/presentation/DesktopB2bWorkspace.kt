/*
 * Builds a desktop screen for a B2B supplier: a header with an orders button, a sales card with
 * filters and a totals summary, and a tabbed area for client access, catalog and individual
 * prices. DesktopB2bWorkspace creates one remembered OptioOperationsApi and hands it to
 * B2bSupplierWorkspace, which keeps all screen state in remembered Compose states.
 * refreshSupplierWorkspace is called on first composition and again from the Show button, each
 * time receiving the coroutine scope and every state holder it may update. The tabs and their
 * panels appear only once setup is non-null, and they reuse the same api and setup.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kz.torvelia.core.operations.B2bSupplierSetup
import kz.torvelia.core.operations.B2bSupplierSummary
import kz.torvelia.core.operations.OptioOperationsApi
import androidx.compose.material3.Button
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kz.torvelia.core.operations.B2bInvitationResult
import kz.torvelia.core.operations.B2bSupplierAccess
import kz.torvelia.core.operations.B2bSupplierInvitationRequest
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import kz.torvelia.core.operations.B2bSupplierCatalog
import kz.torvelia.core.operations.B2bSupplierChoice
import kz.torvelia.core.operations.B2bSupplierProduct
import kz.torvelia.core.operations.B2bSupplierProductPatch
import kz.torvelia.core.operations.OperationDistributionPriceRule
import java.time.LocalDate
import java.time.ZoneId
import kz.torvelia.core.operations.B2bSupplierPrice
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import java.time.Instant
import java.time.format.DateTimeFormatter
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import kz.torvelia.core.operations.B2bProductPolicy
import androidx.compose.runtime.MutableIntState

@Composable
fun DesktopB2bWorkspace(onOrders: () -> Unit) {
    // remember keeps one api instance while this composable stays in the composition, so the
    // LaunchedEffect keyed on it does not restart on every recomposition.
    val api = remember { OptioOperationsApi() }
    B2bSupplierWorkspace(api, onOrders)
}

@Composable
fun B2bSupplierWorkspace(
    api: OptioOperationsApi,
    onOrders: () -> Unit,
) {
    // The scope belongs to this composable and is passed to refreshSupplierWorkspace, so the
    // button's plain click callback can start the same refresh that the effect starts.
    val scope = rememberCoroutineScope()
    // All state below uses remember rather than rememberSaveable, so it resets whenever the
    // composable leaves the composition.
    val setup = remember { mutableStateOf<B2bSupplierSetup?>(null) }
    val summary = remember { mutableStateOf<B2bSupplierSummary?>(null) }
    val warehouse = remember { mutableStateOf("") }
    val from = remember { mutableStateOf("") }
    val to = remember { mutableStateOf("") }
    val selectedTab = remember { mutableIntStateOf(0) }
    // Starts true, so on first composition the loading text is shown and the Show button is
    // disabled.
    val loading = remember { mutableStateOf(true) }
    val message = remember { mutableStateOf("") }
    // Keyed on api, the effect runs once on entering the composition and reruns only if a
    // different api instance is passed in.
    LaunchedEffect(api) {
        refreshSupplierWorkspace(
            scope,
            api,
            loading,
            message,
            setup,
            warehouse,
            from,
            to,
            summary,
        )
    }

    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("B2B", style = MaterialTheme.typography.headlineMedium)
                Text("Приглашения, каталог и продажи поставщика")
            }
            OutlinedButton(onClick = onOrders) { Text("Мои заказы") }
        }

        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("Продажи B2B", style = MaterialTheme.typography.titleMedium)
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The warehouse options come from setup, and orEmpty gives an empty list
                        // while setup is still null.
                        B2bChoice(
                            "Склад",
                            setup.value?.warehouses.orEmpty(),
                            warehouse.value,
                            "Все склады",
                            { warehouse.value = it },
                        )
                        // Both dates are kept as the raw typed text, and nothing here parses or
                        // validates them.
                        OutlinedTextField(
                            value = from.value,
                            onValueChange = { from.value = it },
                            modifier = Modifier.widthIn(max = 160.dp),
                            singleLine = true,
                            label = { Text("С даты") },
                        )
                        OutlinedTextField(
                            value = to.value,
                            onValueChange = { to.value = it },
                            modifier = Modifier.widthIn(max = 160.dp),
                            singleLine = true,
                            label = { Text("По дату") },
                        )
                        // The button is enabled only while loading is false, so it cannot start a
                        // new refresh while one is flagged as running.
                        TextButton(
                            onClick = {
                                refreshSupplierWorkspace(
                                    scope,
                                    api,
                                    loading,
                                    message,
                                    setup,
                                    warehouse,
                                    from,
                                    to,
                                    summary,
                                )
                            },
                            enabled = !loading.value,
                        ) { Text("Показать") }
                    }
                // The totals row is drawn only when summary is non-null. Each of the five columns
                // has weight 1f, so each gets one fifth of the row width, including its 6dp end
                // padding.
                summary.value?.let { current ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                        // The order count is shown as a plain integer, and the four tenge amounts
                        // go through b2bMoney.
                        listOf(
                            "Заказов" to current.orderCount.toString(),
                            "Сумма заказов" to b2bMoney(current.orderedTenge),
                            "Доставлено" to b2bMoney(current.deliveredTenge),
                            "Возвраты" to b2bMoney(current.returnedTenge),
                            "Продажи за вычетом возвратов" to b2bMoney(current.netSalesTenge),
                        ).forEach { (label, value) ->
                            Column(Modifier.weight(1f).padding(end = 6.dp)) {
                                Text(label, style = MaterialTheme.typography.labelMedium)
                                Text(value, style = MaterialTheme.typography.titleLarge)
                            }
                        }
                    }
                }
            }
        }

        // This text appears only before setup exists. Later refreshes leave the tabs on screen and
        // do not bring the text back.
        if (loading.value && setup.value == null) Text("Загружаем B2B…")
        // Any non-blank message is shown in the error colour, whatever the loading state.
        if (message.value.isNotBlank()) Text(message.value, color = MaterialTheme.colorScheme.error)

        setup.value?.let { currentSetup ->
            TabRow(selectedTabIndex = selectedTab.intValue) {
                listOf("Доступ клиентов", "Каталог", "Индивидуальные цены").forEachIndexed { index, title ->
                    Tab(selected = selectedTab.intValue == index, onClick = { selectedTab.intValue = index }, text = { Text(title) })
                }
            }
            // Tabs 1 and 2 share B2bProductsPanel: the flag is false for the catalog and true for
            // individual prices. Any index outside 0..2 shows nothing.
            when (selectedTab.intValue) {
                0 -> B2bAccessPanel(api, currentSetup)
                1 -> B2bProductsPanel(api, currentSetup, false)
                2 -> B2bProductsPanel(api, currentSetup, true)
                else -> Unit
            }
        }
    }
}

/*
 * Renders a Compose desktop panel where a supplier issues invitations for a chosen customer,
 * outlet and warehouse, lists current invitations and connected accounts, and revokes either.
 * Every server call goes through the local change helper, which raises the loading flag, runs the
 * action and then refetches the whole access snapshot, so both lists reflect the result. The
 * access snapshot, the last issued invitation and the status line are remembered state shared by
 * all buttons, and the loading flag disables them while a call runs. An initial empty change fills
 * the lists when the panel first appears.
 */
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
                access.value = api.b2bSupplierAccess().getOrThrow()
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
                invitationStatus(row.status)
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
                                if (invitation.value?.id == revoked.id) {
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

/*
 * Renders a supplier B2B panel that pages through one warehouse's catalog from OptioOperationsApi.
 * It then either edits each product's catalog flag and minimum quantity, or passes a chosen
 * product and customer to B2bPricePanel for individual prices. All state is remembered Compose
 * state. load() is the only path that reads warehouse, search and cursor and writes catalog,
 * selectedProduct, busy and saved. Paging keeps a stack of earlier cursors in history: Next
 * pushes, Back pops, and Refresh or a warehouse change clears it. Load and save failures both end
 * up in the single saved message line.
 */
// B2B products panel: warehouse, customer and search pickers, either the
// per-product catalog settings or individual prices, and cursor paging.
@Composable
internal fun B2bProductsPanel(
    api: OptioOperationsApi,
    setup: B2bSupplierSetup,
    prices: Boolean,
) {
    val scope = rememberCoroutineScope()
    // Starts at the first warehouse id, or empty when setup has no warehouses; an empty id makes
    // load() return at once, so nothing is fetched until a warehouse is picked.
    val warehouse = remember { mutableStateOf(setup.warehouses.firstOrNull()?.id.orEmpty()) }
    val customer = remember { mutableStateOf("") }
    val search = remember { mutableStateOf("") }
    val catalog = remember { mutableStateOf<B2bSupplierCatalog?>(null) }
    val selectedProduct = remember { mutableStateOf<B2bSupplierProduct?>(null) }
    val cursor = remember { mutableStateOf<String?>(null) }
    // Cursors of pages left behind by Next, oldest first; the first page is pushed as an empty
    // string because the list holds non-null strings, and Back maps blank back to null.
    val history = remember { mutableStateListOf<String>() }
    val busy = remember { mutableStateOf(false) }
    val loadJob = remember { mutableStateOf<Job?>(null) }
    // Holds the last load or save error text; each new load or save clears it first, and a blank
    // value hides the message line.
    val saved = remember { mutableStateOf("") }

    // Loads the catalog page at the current cursor.
    fun load() {
        val target = warehouse.value
        // Guard for the no-warehouse case; busy stays false and the list shows the empty-state
        // text.
        if (target.isBlank()) return
        loadJob.value?.cancel()
        loadJob.value = scope.launch {
            busy.value = true
            saved.value = ""
            // Failures are caught so a load that was not replaced always reaches the busy reset
            // below and the buttons come back enabled.
            val result = runCatching {
                api.b2bSupplierCatalog(target, search.value.trim(), cursor.value).getOrThrow()
            }
            ensureActive()
            result.onSuccess {
                catalog.value = it
                // Keeps the selection only if the same id is on the new page, re-pointing it at
                // the fresh object; otherwise it becomes null, for example after Next to a page
                // without that product, which also hides the price panel.
                selectedProduct.value = it.items.firstOrNull { item -> item.id == selectedProduct.value?.id }
            }.onFailure { saved.value = it.message ?: "Не удалось загрузить каталог." }
            busy.value = false
        }
    }

    // Runs on first composition and on every warehouse change, restarting from the first page;
    // typing in search alone does not reload, it applies on Refresh or paging.
    LaunchedEffect(warehouse.value) {
        history.clear()
        cursor.value = null
        load()
    }

    Text(
        if (prices) "Индивидуальные цены" else "Товары в B2B-каталоге",
        style = MaterialTheme.typography.titleMedium,
    )
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        B2bChoice("Склад", setup.warehouses, warehouse.value, "Выберите склад") { warehouse.value = it }
        if (prices) {
            B2bChoice("Контрагент", setup.customers, customer.value, "Выберите контрагента") { customer.value = it }
        }
        OutlinedTextField(
            value = search.value,
            onValueChange = { search.value = it },
            label = { Text("Поиск товара") },
            singleLine = true,
            modifier = Modifier.widthIn(max = 245.dp),
        )
        // Drops paging history and reloads the first page with the current search text.
        TextButton(
            onClick = {
                history.clear()
                cursor.value = null
                load()
            },
            enabled = !busy.value,
        ) {
            Icon(Icons.Outlined.Refresh, null)
            Spacer(Modifier.width(4.dp))
            Text("Обновить")
        }
    }
    if (saved.value.isNotBlank()) Text(saved.value)

    if (prices) {
        // In price mode the current page's items feed the product picker instead of being listed
        // row by row.
        val products = catalog.value?.items.orEmpty()
        B2bChoice(
            "Товар",
            products.map { B2bSupplierChoice(it.id, it.name) },
            selectedProduct.value?.id.orEmpty(),
            "Выберите товар",
        ) { id ->
            selectedProduct.value = catalog.value?.items?.firstOrNull { it.id == id }
        }
        // The price panel appears only when both a product and a customer are chosen; keying on
        // both gives B2bPricePanel fresh remembered state whenever either changes.
        selectedProduct.value?.takeIf { customer.value.isNotBlank() }?.let { product ->
            key(product.id, customer.value) {
                B2bPricePanel(api, customer.value, product)
            }
        }
    } else {
        val rows = catalog.value?.items.orEmpty()
        if (rows.isEmpty()) {
            Text(if (busy.value) "Загружаем…" else "Товары не найдены.")
        } else {
            rows.forEach { product ->
                key(product.id, warehouse.value) {
                    // Keyed on the server value: a reload that returns a different flag resets the
                    // local edit, while the same value keeps an unsaved change.
                    val enabled = remember(product.enabled) { mutableStateOf(product.enabled) }
                    val minimum = remember(product.minimumBaseQuantity) {
                        mutableStateOf(product.minimumBaseQuantity)
                    }
                    val saving = remember { mutableStateOf(false) }
                    Row(
                        Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(
                                product.name,
                                style = MaterialTheme.typography.titleSmall,
                            )
                            Text(
                                listOf(product.sku, product.category)
                                    .filter(String::isNotBlank)
                                    .joinToString(" · "),
                            )
                        }
                        Checkbox(
                            checked = enabled.value,
                            onCheckedChange = { enabled.value = it },
                            enabled = !saving.value,
                        )
                        Text("В каталоге")
                        OutlinedTextField(
                            value = minimum.value,
                            onValueChange = { value ->
                                minimum.value = value.filter { it.isDigit() || it == '.' }
                            },
                            label = { Text("Минимум, ${product.unit}") },
                            singleLine = true,
                            modifier = Modifier.widthIn(max = 155.dp),
                        )
                        OutlinedButton(
                            onClick = {
                                scope.launch {
                                    saving.value = true
                                    saved.value = ""
                                    runCatching {
                                        // On success the catalog is not reloaded; the row keeps
                                        // the values just sent.
                                        api.b2bSetSupplierProduct(
                                            B2bSupplierProductPatch(
                                                itemId = product.id,
                                                warehouseId = warehouse.value,
                                                enabled = enabled.value,
                                                minimumBaseQuantity = minimum.value.ifBlank {
                                                    product.minimumBaseQuantity
                                                },
                                            ),
                                        )
                                    }.onFailure {
                                        saved.value = it.message ?: "Не удалось сохранить товар."
                                    }
                                    // Reset runs after success or failure, re-enabling this row's
                                    // checkbox and Save button.
                                    saving.value = false
                                }
                            },
                            enabled = !saving.value && minimum.value.isNotBlank(),
                        ) {
                            Text("Сохранить")
                        }
                    }
                }
            }
        }
    }

    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        if (history.isNotEmpty()) {
            TextButton(
                onClick = {
                    cursor.value = history.removeAt(history.size - 1).ifBlank { null }
                    load()
                },
                enabled = !busy.value,
            ) { Text("Назад") }
        }
        // Next appears only when the server returned a nextCursor. It pushes the current cursor,
        // stored as "" for null, before moving on. Both paging buttons are disabled while busy, so
        // a double click cannot push twice.
        catalog.value?.nextCursor?.let { next ->
            TextButton(
                onClick = {
                    history += cursor.value.orEmpty()
                    cursor.value = next
                    load()
                },
                enabled = !busy.value,
            ) { Text("Далее") }
        }
    }
}

/*
 * Shows one product's supplier price rules for a customer as editable forms, plus one empty form
 * for a new rule. Prices load in an effect keyed by a refresh counter. Every form shares the
 * saving flag, the error text and that counter through the save helper.
 */
// Price panel: loads supplier prices for a customer and product, lists the price rules,
// and lets each rule be saved.
@Composable
internal fun B2bPricePanel(
    api: OptioOperationsApi,
    customer: String,
    product: B2bSupplierProduct
) {
    val scope = rememberCoroutineScope()
    val prices = remember {
        mutableStateOf(
            listOf<OperationDistributionPriceRule>()
        )
    }
    val error = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    // The counter is read both as the effect key and as the blank form's key, so any change to it
    // reloads prices and recreates the empty form.
    val refresh = remember { mutableIntStateOf(0) }
    // Runs on first composition and again whenever the counter changes, for example from 0 to 1; a
    // load still in flight is cancelled then.
    LaunchedEffect(refresh.intValue) {
        api.b2bSupplierPrices(
            customer,
            product.id
        )
            .onSuccess {
                prices.value = it
            }
            .onFailure { error.value = it.message.orEmpty() }
    }
    // Keying by id and revision rebuilds a form's state when a reloaded rule comes back with a new
    // revision.
    prices.value.forEach { rule ->
        key(rule.id, rule.revision) {
            B2bPriceForm(
                customer = customer,
                product = product,
                rule = rule,
                busy = saving.value,
                save = {
                    save(
                        scope,
                        api,
                        error,
                        saving,
                        refresh,
                        it
                    )
                }
            )
        }
    }
    // A null rule is the new-rule form, and keying it by the counter clears its inputs after each
    // refresh.
    key(refresh.intValue) {
        B2bPriceForm(
            customer = customer,
            product = product,
            rule = null,
            busy = saving.value,
            save = {
                save(
                    scope,
                    api,
                    error,
                    saving,
                    refresh,
                    it
                )
            }
        )
    }
    // A failure with a null message becomes an empty string here, so it shows nothing.
    if (error.value.isNotBlank()) {
        Text(error.value, color = MaterialTheme.colorScheme.error)
    }
}

/*
 * A single-row Compose form that creates or edits one customer's price rule for one supplier
 * product. Each field keeps its own state, seeded from the existing rule when there is one and
 * otherwise from defaults. The submit button stays disabled until the price text parses as a
 * positive whole number and no save is in progress. On click, `submitPrice` receives the `save`
 * callback together with the live state holders, so it reads the current field values at that
 * moment.
 */
/**
 * The rule decides the mode: null means a new price, non-null means editing that rule's values.
 */
@Composable
internal fun B2bPriceForm(
    customer: String,
    product: B2bSupplierProduct,
    rule: OperationDistributionPriceRule?,
    busy: Boolean,
    save: (B2bSupplierPrice) -> Unit,
) {
    // `remember` has no keys, so every field keeps its first seeded value for as long as this
    // composable stays in the composition, even if a different `rule` is passed in later.
    val packaging = remember { mutableStateOf(rule?.packagingId ?: "") }
    val price = remember { mutableStateOf(rule?.unitPriceTenge?.toString() ?: "") }
    // A new rule starts from the product's own minimum base quantity, kept as editable text like
    // the other fields.
    val minimum = remember { mutableStateOf(rule?.minBaseQuantity ?: product.minimumBaseQuantity) }
    // `LocalDate.toString` gives the ISO-8601 year-month-day text that the field shows and edits.
    val validFrom = remember {
        // A new rule starts today in the Almaty time zone.
        mutableStateOf(rule?.validFrom ?: LocalDate.now(ZoneId.of("Asia/Almaty")).toString())
    }
    val validTo = remember { mutableStateOf(rule?.validTo ?: "") }
    // New rules start as active.
    val active = remember { mutableStateOf(rule?.active ?: true) }
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        B2bChoice(
            label = "Упаковка",
            choices = product.packaging.map { B2bSupplierChoice(it.id, it.label) },
            selected = packaging.value,
            empty = "Любая",
            select = { packaging.value = it },
        )
        OutlinedTextField(
            value = price.value,
            onValueChange = { price.value = it },
            modifier = Modifier.widthIn(max = 145.dp),
            label = { Text("Цена, ₸") },
            singleLine = true,
        )
        OutlinedTextField(
            value = minimum.value,
            onValueChange = { minimum.value = it },
            modifier = Modifier.widthIn(max = 120.dp),
            label = { Text("Минимум") },
            singleLine = true,
        )
        OutlinedTextField(
            value = validFrom.value,
            onValueChange = { validFrom.value = it },
            modifier = Modifier.widthIn(max = 140.dp),
            label = { Text("Действует с") },
            singleLine = true,
        )
        OutlinedTextField(
            value = validTo.value,
            onValueChange = { validTo.value = it },
            modifier = Modifier.widthIn(max = 140.dp),
            label = { Text("Действует до") },
            singleLine = true,
        )
        Checkbox(
            checked = active.value,
            onCheckedChange = { active.value = it },
        )
        // This is parsed again on every recomposition and accepts whole tenge only. For example,
        // "1500" gives 1500, while "1 500", "99.5", "0" and "-5" all leave the button disabled.
        val amount = price.value.toLongOrNull()
        TextButton(
            enabled = !busy && amount != null && amount > 0L,
            onClick = {
                submitPrice(
                    save = save,
                    customer = customer,
                    product = product,
                    amount = amount,
                    rule = rule,
                    packaging = packaging,
                    minimum = minimum,
                    from = validFrom,
                    to = validTo,
                    active = active,
                )
            },
        ) {
            // The label follows the same null check on `rule`, so it reads as add or save.
            Text(if (rule == null) "Добавить цену" else "Сохранить")
        }
    }
}

/*
 * Renders a supplier picker that shows the current choice on a button and passes a picked id up
 * through select. Only the menu's open state is kept here; the caller owns the selected id, so the
 * label changes only after the caller passes a new selected.
 */
// A labelled button that opens a dropdown list of supplier choices, with an extra entry for no choice.
@Composable
internal fun B2bChoice(
    label: String,
    choices: List<B2bSupplierChoice>,
    selected: String,
    empty: String,
    select: (String) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    Box {
        Column {
            Text(label, style = MaterialTheme.typography.labelMedium)
            OutlinedButton(onClick = { expanded = true }) {
                // When selected matches no choice, or the matching row's name is null, the button
                // shows empty instead.
                Text(choices.firstOrNull { it.id == selected }?.name ?: empty, maxLines = 1)
            }
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Choosing this entry sends an empty string id, which the label lookup above shows as
            // empty unless some choice also has an empty id.
            DropdownMenuItem(text = { Text(empty) }, onClick = { select(""); expanded = false })
            // Every item closes the menu after reporting its id, just as the no-choice entry does.
            choices.forEach { row ->
                DropdownMenuItem(text = { Text(row.name.orEmpty()) }, onClick = {
                    select(row.id)
                    expanded = false
                })
            }
        }
    }
}

/*
 * Turns workspace data into display text for a desktop table, with dashes for missing values, and
 * lays out each row as weighted text cells followed by an action slot.
 */
// A table row: the first cell is wider than the others, and the action sits in its own trailing cell.
@Composable
internal fun B2bRow(vararg values: String, action: @Composable () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weights are relative, so with two values the widths split 1.3 : 1 : 0.9 of the row width
        // that remains after spacing.
        values.forEachIndexed { index, value ->
            Text(
                text = value,
                modifier = Modifier.weight(if (index == 0) 1.3f else 1f)
            )
        }
        Box(modifier = Modifier.weight(0.9f), contentAlignment = Alignment.TopStart) {
            action()
        }
    }
}

/**
 * An unknown id or an empty list gives a dash.
 */
internal fun List<B2bSupplierChoice>.label(id: String): String =
    firstOrNull { it.id == id }?.name ?: "—"

/**
 * No digit grouping: 1500 shows as "1500 ₸".
 */
internal fun b2bMoney(value: Long?): String = value?.let { "$it ₸" } ?: "—"

/**
 * The zone is fixed, so every device shows the same Almaty wall-clock time.
 */
internal fun b2bInviteDate(value: Long): String =
    Instant.ofEpochMilli(value)
        .atZone(ZoneId.of("Asia/Almaty"))
        .format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"))

/**
 * Any code not listed falls back to the pending label.
 */
private fun invitationStatus(value: String): String = when (value) {
    "ACCEPTED" -> "Принято"
    "EXPIRED" -> "Истекло"
    "REVOKED" -> "Отозвано"
    else -> "Ожидает"
}

/*
 * Drives the B2B supplier screen's background loads by launching coroutines in a caller-supplied
 * scope and writing results into Compose MutableState holders. Both helpers raise a flag while
 * work runs, clear a message field first, and turn any non-cancellation failure into that message.
 * They always drop the flag in finally. Cancellation is rethrown so the scope can still stop the
 * coroutine.
 */
// Loads the supplier setup once, then the summary for the chosen warehouse and period,
// and copies the period the server settled on back into the date fields.
private fun refreshSupplierWorkspace(
    scope: CoroutineScope,
    api: OptioOperationsApi,
    loadingState: MutableState<Boolean>,
    feedbackState: MutableState<String>,
    setupState: MutableState<B2bSupplierSetup?>,
    warehouseState: MutableState<String>,
    fromState: MutableState<String>,
    toState: MutableState<String>,
    summaryState: MutableState<B2bSupplierSummary?>,
) {
    scope.launch {
        loadingState.value = true
        feedbackState.value = ""
        try {
            // A failed setup load leaves the value null, so the next refresh retries it; the throw
            // from getOrThrow also skips the summary request.
            if (setupState.value == null) setupState.value = api.b2bSupplierSetup().getOrThrow()
            summaryState.value = api.b2bSupplierSummary(
                warehouseState.value,
                fromState.value,
                toState.value,
            ).getOrThrow()
            // Writing the server's period back means the next refresh sends those dates; a missing
            // value clears the field to an empty string.
            fromState.value = summaryState.value?.from ?: ""
            toState.value = summaryState.value?.to ?: ""
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            feedbackState.value = error.message ?: "Не удалось загрузить B2B."
        } finally {
            loadingState.value = false
        }
    }
}

// Runs an access change unless one is already in progress, then reloads the access list.
private fun changeB2bAccess(
    scope: CoroutineScope,
    busyState: MutableState<Boolean>,
    api: OptioOperationsApi,
    statusState: MutableState<String>,
    accessState: MutableState<B2bSupplierAccess?>,
    action: suspend () -> Unit,
) {
    // The flag stays true until finally clears it, so a second change is ignored while the first
    // runs.
    if (busyState.value) return
    scope.launch {
        busyState.value = true
        statusState.value = ""
        try {
            action()
            // The access list is reloaded only after the action succeeds; if the action throws,
            // the old list stays.
            accessState.value = api.b2bSupplierAccess().getOrThrow()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            statusState.value = error.message ?: "Не удалось изменить доступ."
        } finally {
            busyState.value = false
        }
    }
}

/*
 * Event handlers for a desktop B2B workspace screen, each writing to Compose state or starting
 * work on a coroutine scope passed in by the caller. Text inputs simply replace their field's
 * value, and the private extension properties are thin read/write aliases over
 * `MutableState.value`. Catalog loading, paging back through history, and product selection all
 * share the busy flag, the saved message, the cursor and the selected product. The busy flag stops
 * a second load from starting while one is in flight. Saves and access changes are handed to
 * helpers run on the same scope.
 */
private fun onCustomerInput(customer: MutableState<String>, it: String) {
    customer.value = it
}

private fun onOutletInput(outlet: MutableState<String>, it: String) {
    outlet.value = it
}

private fun onWarehouseInput(warehouse: MutableState<String>, it: String) {
    warehouse.value = it
}

/**
 * Bundles the customer, outlet, warehouse and invitation inputs into an action from
 * `accessChangeAction`, then passes it to `changeB2bAccess` on the scope along with the busy, status
 * and access states.
 */
private fun onAccessSubmit(
    api: OptioOperationsApi,
    customer: MutableState<String>,
    outlet: MutableState<String>,
    warehouse: MutableState<String>,
    invitation: MutableState<String>,
    status: MutableState<String>,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    access: MutableState<B2bSupplierAccess?>,
) {
    changeB2bAccess(
        scope,
        busy,
        api,
        status,
        access,
        accessChangeAction(api, customer, outlet, warehouse, invitation, status),
    )
}

/** Issues an invitation for the entered customer, outlet and warehouse and shows its link or code. */
private fun accessChangeAction(
    api: OptioOperationsApi,
    customer: MutableState<String>,
    outlet: MutableState<String>,
    warehouse: MutableState<String>,
    invitation: MutableState<String>,
    status: MutableState<String>,
): suspend () -> Unit = {
    val issued = api.issueB2bSupplierInvitation(B2bSupplierInvitationRequest(customer.value, outlet.value, warehouse.value))
    invitation.value = issued.invitationUrl ?: issued.invitationCode
    status.value = "Приглашение создано"
}

/** Saves a product's catalogue flag and minimum; a failure goes to the saved message. */
private suspend fun saveProductPolicy(
    api: OptioOperationsApi,
    policy: B2bProductPolicy,
    saving: MutableState<Boolean>,
    saved: MutableState<String>,
) {
    saving.value = true
    runCatching {
        api.b2bSetSupplierProduct(B2bSupplierProductPatch(policy.productId, policy.warehouseId, policy.enabled, policy.minimumBaseQuantity))
    }.onFailure { saved.value = it.message ?: "Не удалось сохранить товар." }
    saving.value = false
}

// The field is read-only; typed input is ignored.
private fun onInvitationInput(it: String) {
}

/**
 * Shows the copy result through the shared status text rather than returning it.
 */
private fun RowScope.copyValue(value: String, status: MutableState<String>) {
    // Falls back to a hint when the system clipboard is unavailable.
    status.statusValue =
        runCatching {
            // A null owner means no callback fires when another application later replaces the
            // clipboard contents.
            Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(value), null)
            "Скопировано."
        }.getOrElse { "Выделите значение и скопируйте его." }
}

private var MutableState<String>.warehouseValue: String
    get() = value
    set(v) {
        value = v
    }

private var MutableState<String>.customerValue: String
    get() = value
    set(v) {
        value = v
    }

private var MutableState<String>.searchValue: String
    get() = value
    set(v) {
        value = v
    }

private var MutableState<B2bSupplierCatalog?>.catalogValue: B2bSupplierCatalog?
    get() = value
    set(v) {
        value = v
    }

private var MutableState<B2bSupplierProduct?>.selectedProductValue: B2bSupplierProduct?
    get() = value
    set(v) {
        value = v
    }

private var MutableState<String>.cursorValue: String
    get() = value
    set(v) {
        value = v
    }

private var MutableState<Boolean>.busyValue: Boolean
    get() = value
    set(v) {
        value = v
    }

private var MutableState<String>.savedValue: String
    get() = value
    set(v) {
        value = v
    }

private fun loadCatalog(
    scope: CoroutineScope,
    warehouse: MutableState<String>,
    busy: MutableState<Boolean>,
    api: OptioOperationsApi,
    saved: MutableState<String>,
    selectedProduct: MutableState<B2bSupplierProduct?>,
    search: MutableState<String>,
    cursor: MutableState<String>,
    catalog: MutableState<B2bSupplierCatalog?>,
) {
    // A blank warehouse or a load already running ends the call with no request and no state
    // change.
    if (warehouse.warehouseValue.isBlank() || busy.busyValue) return
    scope.launch {
        // The flag is raised inside the coroutine, so it stays set until the request has finished
        // either way.
        busy.busyValue = true
        // The old message and selection are cleared first, so a selection from the previous page
        // cannot outlive the list it came from.
        saved.savedValue = ""
        selectedProduct.selectedProductValue = null
        // Search text and cursor are read here, when the coroutine runs, so they reflect any edits
        // made up to that moment.
        api.b2bSupplierCatalog(warehouse.warehouseValue, search.searchValue, cursor.cursorValue)
            .onSuccess { catalog.catalogValue = it }
            .onFailure { saved.savedValue = it.message ?: "Не удалось загрузить каталог." }
        busy.busyValue = false
    }
}

private fun onWarehouseChanged(warehouse: MutableState<String>, it: String) {
    warehouse.warehouseValue = it
}

private fun onCustomerChanged(customer: MutableState<String>, it: String) {
    customer.customerValue = it
}

private fun onSearchChanged(search: MutableState<String>, it: String) {
    search.searchValue = it
}

private fun onProductSelected(
    catalog: MutableState<B2bSupplierCatalog?>,
    selectedProduct: MutableState<B2bSupplierProduct?>,
    id: String,
) {
    // The result is null when no catalog is loaded or no item has the id; if ids repeat, the first
    // match wins.
    selectedProduct.selectedProductValue = catalog.catalogValue?.items?.firstOrNull { it.id == id }
}

private var MutableState<Boolean>.enabledValue: Boolean
    get() = value
    set(v) {
        value = v
    }

private var MutableState<String>.minimumValue: String
    get() = value
    set(v) {
        value = v
    }

private var MutableState<Boolean>.savingValue: Boolean
    get() = value
    set(v) {
        value = v
    }

private var MutableState<String>.statusValue: String
    get() = value
    set(v) {
        value = v
    }

private fun onEnabledChanged(enabled: MutableState<Boolean>, it: Boolean) {
    enabled.enabledValue = it
}

private fun onMinimumChanged(minimum: MutableState<String>, it: String) {
    minimum.minimumValue = it
}

private fun onSaveProduct(
    product: B2bSupplierProduct,
    scope: CoroutineScope,
    warehouse: MutableState<String>,
    enabled: MutableState<Boolean>,
    minimum: MutableState<String>,
    api: OptioOperationsApi,
    saving: MutableState<Boolean>,
    saved: MutableState<String>,
) {
    // The policy takes the warehouse, enabled flag and raw minimum text at click time, so edits
    // made after the click do not change the pending save.
    val policy =
        B2bProductPolicy(
            product.id,
            warehouse.warehouseValue,
            enabled.enabledValue,
            minimum.minimumValue,
        )
    scope.launch { saveProductPolicy(api, policy, saving, saved) }
}

private fun onHistoryBack(
    history: SnapshotStateList<String>,
    cursor: MutableState<String>,
    scope: CoroutineScope,
    warehouse: MutableState<String>,
    busy: MutableState<Boolean>,
    api: OptioOperationsApi,
    saved: MutableState<String>,
    selectedProduct: MutableState<B2bSupplierProduct?>,
    search: MutableState<String>,
    catalog: MutableState<B2bSupplierCatalog?>,
) {
    // Precondition: history must be non-empty, because on an empty list lastIndex is -1. The
    // popped entry becomes the cursor before the reload so that loadCatalog requests that earlier
    // page.
    cursor.cursorValue = history.removeAt(history.lastIndex)
    loadCatalog(scope, warehouse, busy, api, saved, selectedProduct, search, cursor, catalog)
}

/*
 * Helpers for the B2B supplier workspace, built on Compose snapshot state. Each read/write pair
 * wraps a single MutableState or MutableIntState, and the change handlers pass values straight to
 * those writers. Product paging saves the current cursor to a history list before it loads the
 * next page. Saving a price runs in a coroutine that manages the error text, a saving flag and a
 * refresh counter, and submitPrice turns the form's state into a B2bSupplierPrice. The rerun
 * functions are composables that call the matching panel, form, choice or row composable with
 * their arguments unchanged.
 */
// Remembers the current cursor so the page can be reopened, then loads the page at the next cursor.
private fun productsNextPage(
    history: SnapshotStateList<String>,
    next: String,
    cursor: MutableState<String>,
    scope: CoroutineScope,
    warehouse: MutableState<String>,
    busy: MutableState<Boolean>,
    api: OptioOperationsApi,
    saved: MutableState<String>,
    selectedProduct: MutableState<B2bSupplierProduct?>,
    search: MutableState<String>,
    catalog: MutableState<B2bSupplierCatalog?>,
) {
    // The cursor is read into history before the next line overwrites it, so history keeps the
    // position being left rather than the one being opened.
    history.add(cursor.cursorValue)
    cursor.cursorValue = next
    // The load runs after the write, so it sees the cursor state already set to next.
    loadCatalog(scope, warehouse, busy, api, saved, selectedProduct, search, cursor, catalog)
}

/**
 * Each rerun composable adds no state or logic of its own; it forwards every argument to the
 * composable it wraps.
 */
@Composable
private fun rerunProductsPanel(api: OptioOperationsApi, setup: B2bSupplierSetup, prices: Boolean) {
    B2bProductsPanel(api, setup, prices)
}

private fun readPriceRules(prices: MutableState<List<OperationDistributionPriceRule>>): List<OperationDistributionPriceRule> {
    return prices.value
}

private fun writePriceRules(prices: MutableState<List<OperationDistributionPriceRule>>, value: List<OperationDistributionPriceRule>) {
    prices.value = value
}

private fun readPriceError(error: MutableState<String>): String {
    return error.value
}

private fun writePriceError(error: MutableState<String>, value: String) {
    error.value = value
}

private fun readSaving(saving: MutableState<Boolean>): Boolean {
    return saving.value
}

private fun writeSaving(saving: MutableState<Boolean>, value: Boolean) {
    saving.value = value
}

/**
 * The counter is read through intValue on MutableIntState, which holds a primitive Int.
 */
private fun readRefresh(refresh: MutableIntState): Int {
    return refresh.intValue
}

private fun writeRefresh(refresh: MutableIntState, value: Int) {
    refresh.intValue = value
}

private fun save(scope: CoroutineScope, api: OptioOperationsApi, error: MutableState<String>, saving: MutableState<Boolean>, refresh: MutableIntState, request: B2bSupplierPrice) {
    // The error is cleared and saving set before the request starts, so a message left by an
    // earlier failure does not stay on screen during a new attempt.
    scope.launch {
        error.value = ""
        saving.value = true
        // On success the counter goes up by one, for example from 3 to 4, which gives anything
        // reading refresh a changed value after each save. On failure a null message is stored as
        // an empty string, so an error with no message looks the same as no error.
        api.b2bSavePrice(request)
            .onSuccess { refresh.intValue += 1 }
            .onFailure { error.value = it.message ?: "" }
        // This runs after either outcome, so saving is false again whether the request succeeded
        // or failed.
        saving.value = false
    }
}

@Composable
private fun rerunPricePanel(api: OptioOperationsApi, customer: String, product: B2bSupplierProduct) {
    B2bPricePanel(api, customer, product)
}

private fun readPackaging(packaging: MutableState<String>): String {
    return packaging.value
}

private fun writePackaging(packaging: MutableState<String>, value: String) {
    packaging.value = value
}

private fun readPrice(price: MutableState<String>): String {
    return price.value
}

private fun writePrice(price: MutableState<String>, value: String) {
    price.value = value
}

private fun readMinimum(minimum: MutableState<String>): String {
    return minimum.value
}

private fun writeMinimum(minimum: MutableState<String>, value: String) {
    minimum.value = value
}

private fun readFrom(from: MutableState<String>): String {
    return from.value
}

private fun writeFrom(from: MutableState<String>, value: String) {
    from.value = value
}

private fun readTo(to: MutableState<String>): String {
    return to.value
}

private fun writeTo(to: MutableState<String>, value: String) {
    to.value = value
}

private fun readActive(active: MutableState<Boolean>): Boolean {
    return active.value
}

private fun writeActive(active: MutableState<Boolean>, value: Boolean) {
    active.value = value
}

/**
 * These handlers store input exactly as entered, with no trimming or validation.
 */
private fun packagingChanged(packaging: MutableState<String>, value: String) {
    writePackaging(packaging, value)
}

private fun priceChanged(price: MutableState<String>, value: String) {
    writePrice(price, value)
}

private fun minimumChanged(minimum: MutableState<String>, value: String) {
    writeMinimum(minimum, value)
}

private fun fromChanged(from: MutableState<String>, value: String) {
    writeFrom(from, value)
}

private fun toChanged(to: MutableState<String>, value: String) {
    writeTo(to, value)
}

private fun activeChanged(active: MutableState<Boolean>, value: Boolean) {
    writeActive(active, value)
}

// Blank packaging and end values are sent as null; the amount must already be parsed.
private fun submitPrice(
    save: (B2bSupplierPrice) -> Unit,
    customer: String,
    product: B2bSupplierProduct,
    amount: Long?,
    rule: OperationDistributionPriceRule?,
    packaging: MutableState<String>,
    minimum: MutableState<String>,
    from: MutableState<String>,
    to: MutableState<String>,
    active: MutableState<Boolean>,
) {
    // requireNotNull throws when amount is null, so the caller must parse the price first. Blank
    // packaging or end values, such as "" or "  ", become null. Minimum and from are passed as
    // they are, even when blank. With no rule, both its id and its revision are sent as null.
    save(
        B2bSupplierPrice(
            customer,
            product.id,
            readPackaging(packaging).takeIf(String::isNotBlank),
            requireNotNull(amount),
            readMinimum(minimum),
            readFrom(from),
            readTo(to).takeIf(String::isNotBlank),
            readActive(active),
            rule?.id,
            rule?.revision,
        ),
    )
}

@Composable
private fun rerunPriceForm(customer: String, product: B2bSupplierProduct, rule: OperationDistributionPriceRule?, busy: Boolean, save: (B2bSupplierPrice) -> Unit) {
    B2bPriceForm(customer, product, rule, busy, save)
}

/**
 * Wraps the expanded flag in the same read/write form as the other state holders.
 */
private fun readExpanded(expanded: MutableState<Boolean>): Boolean {
    return expanded.value
}

private fun writeExpanded(expanded: MutableState<Boolean>, value: Boolean) {
    expanded.value = value
}

/**
 * Passes selected through as nullable and passes empty through unchanged, leaving it to B2bChoice
 * to handle the case where nothing is chosen.
 */
@Composable
private fun rerunChoice(label: String, choices: List<B2bSupplierChoice>, selected: String?, empty: String, onChoose: (String) -> Unit) {
    B2bChoice(label, choices, selected.orEmpty(), empty, onChoose)
}

@Composable
private fun rerunRow(columns: Array<String>, action: @Composable () -> Unit) {
    B2bRow(*columns, action = action)
}
