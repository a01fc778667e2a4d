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
