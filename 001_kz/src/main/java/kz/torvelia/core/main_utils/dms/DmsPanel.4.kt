/*
 * Renders a DMS network form chosen by report.module: the manufacturer branch collects a buyer,
 * region and territory and submits an INVITE command, while every other module gets one code field
 * that submits ACCEPT. Form values live in remembered Compose state, and nothing is sent until a
 * button calls submit. While busy is true, both buttons stay disabled.
 */
package kz.torvelia.core.main_utils.dms

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.dms.DmsAction
import kz.torvelia.core.dms.DmsCommand
import kz.torvelia.core.dms.DmsDashboard
import kz.torvelia.core.operations.OptioOperationsApi

// Network editor: a manufacturer invites a distributor; any other module
// joins a manufacturer with an invitation code.
@Composable
private fun DmsNetworkEditor(
    api: OptioOperationsApi,
    report: DmsDashboard,
    busy: Boolean,
    submit: (DmsAction, DmsCommand) -> Unit,
    error: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    if (report.module == "MANUFACTURER") {
        val query = remember { mutableStateOf("") }
        // Keyed on report.buyers, so a new report throws away any list built by a search and
        // starts again from the report's own buyers.
        val buyers = remember(report.buyers) { mutableStateOf(report.buyers) }
        val buyer = remember { mutableStateOf<String?>(null) }
        val region = remember { mutableStateOf("") }
        val territory = remember { mutableStateOf("") }
        DmsTitle("Пригласить дистрибьютора")
        DmsField(query.value, "Контрагент с БИН") { query.value = it }
        // The lookup runs in the composition's coroutine scope, so leaving the screen cancels it;
        // it gets the query and buyers state holders plus the error callback.
        TextButton({ scope.launch { inviteBuyer(api, report, query, buyers, error) } }) { Text("Найти через ДАЛА/ASTANA API") }
        DmsOptions(buyers.value, buyer.value) { buyer.value = it }
        DmsField(region.value, "Регион") { region.value = it }
        DmsField(territory.value, "Территория") { territory.value = it }
        Button(
            { submit(DmsAction.INVITE, DmsCommand(buyerId = buyer.value, region = region.value, territory = territory.value)) },
            enabled = buyer.value != null && region.value.isNotBlank() && territory.value.isNotBlank() && !busy,
        ) { Text("Создать приглашение") }
        return
    }
    val code = remember { mutableStateOf("") }
    DmsTitle("Подключиться к производителю")
    DmsField(code.value, "Код приглашения") { code.value = it }
    // The code must be exactly 36 characters long; a shorter or longer entry, including an empty
    // one, keeps the button disabled.
    Button({ submit(DmsAction.ACCEPT, DmsCommand(code = code.value)) }, enabled = code.value.length == 36 && !busy) { Text("Принять приглашение") }
}
