/*
 * Draws the create-warehouse dialog body as a fixed header, a scrollable form and a fixed action
 * row. The form values, error text and saving flag are all MutableState objects supplied by the
 * caller, so this class only reads and writes state it does not own. Typing a name clears any
 * shown error, and the Create button passes the same states to saveWarehouse together with
 * onCreate. While isSaving is true, the Close, Cancel and Create controls are all disabled.
 */
package kz.torvelia.core.main_utils.goodsMovement.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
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
import kz.torvelia.core.main_utils.goodsMovement.movementText

/** Card content of the create-warehouse dialog: header, form fields and action buttons. */
internal class CreateWarehouseDialogContent(
    private val onDismiss: () -> Unit,
    private val isSaving: MutableState<Boolean>,
    private val name: MutableState<String>,
    private val error: MutableState<String?>,
    private val address: MutableState<String>,
    private val isDefault: MutableState<Boolean>,
    private val onCreate: (String, String?, Boolean, (String?) -> Unit) -> Unit,
) {
    /**
     * Declared as a ColumnScope extension so it can only be called from inside a column scope,
     * such as a card's content.
     */
    @Composable
    fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title column takes weight 1f, so the Close button keeps its place at the end
            // however long the localized title is.
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 20.dp, top = 18.dp, end = 14.dp, bottom = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(text = movementText("Создание склада", "Қойма құру", "Create warehouse", "Depo oluştur"), color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                    Text(text = movementText("Склад будет создан в текущем филиале.", "Қойма ағымдағы филиалда құрылады.", "The warehouse will be created in the current branch.", "Depo mevcut şubede oluşturulacak."), color = Color(0xFF9FB1C6), fontSize = 13.sp)
                }
                // Like Cancel, Close is disabled while isSaving is true, so the dialog cannot be
                // dismissed during a save.
                TextButton(onClick = onDismiss, enabled = !isSaving.value) {
                    Text(text = movementText("Закрыть", "Жабу", "Close", "Kapat"), color = Color(0xFF9CA3AE))
                }
            }
            // weight(1f) gives the form all the height left between the header and the button row.
            // The form scrolls inside that space, so the action buttons always stay visible.
            // Padding is applied after verticalScroll, so the side padding is part of the scrolled
            // content.
            Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(text = movementText("Основное", "Негізгі", "General", "Genel"), color = Color(0xFF38A7FF), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                // Every edit also resets error to null, so an old message disappears as soon as
                // the user changes the name.
                OutlinedTextField(
                    value = name.value,
                    onValueChange = {
                        name.value = it
                        error.value = null
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(text = movementText("Название *", "Атауы *", "Name *", "Adı *"), color = Color(0xFF9CA3AE)) },
                    placeholder = { Text(text = movementText("Например: Основной склад", "Мысалы: Негізгі қойма", "For example: Main warehouse", "Örneğin: Ana depo"), color = Color(0xFF6B7280)) },
                    singleLine = true,
                )
                // Edits to the address field do not clear error; only name edits do.
                OutlinedTextField(
                    value = address.value,
                    onValueChange = { address.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(text = movementText("Адрес", "Мекенжай", "Address", "Adres"), color = Color(0xFF9CA3AE)) },
                    placeholder = { Text(text = movementText("Адрес склада или комментарий", "Қойма мекенжайы немесе түсініктеме", "Warehouse address or note", "Depo adresi veya not"), color = Color(0xFF6B7280)) },
                    minLines = 2,
                )
                // The default-flag card writes straight into the shared isDefault state, which
                // saveWarehouse later reads.
                Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color(0xFF132A44)), content = { with(WarehouseDefaultOption(isDefault)) { invoke() } })
                // Gets the same name and address states as the fields above, so it is recomposed
                // on every keystroke.
                Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color(0xFF071525)), content = { CreateWarehouseAddressContent(name = name, address = address) })
                // The message is shown only while error is non-null. It is cleared by the next
                // name edit.
                error.value?.let {
                    Text(text = it, color = Color(0xFFFF8A80), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
                // Because spacedBy(14.dp) also adds a gap before this spacer, the last visible
                // item ends 14 + 8 = 22dp above the bottom of the scroll area.
                Spacer(modifier = Modifier.height(8.dp))
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(PaddingValues(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 18.dp)),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                OutlinedButton(onClick = onDismiss, modifier = Modifier.weight(1f), enabled = !isSaving.value) {
                    Text(text = movementText("Отмена", "Болдырмау", "Cancel", "İptal"), color = Color.White)
                }
                // Create is enabled only when the name has a non-whitespace character and no save
                // is running. A name of "   " therefore keeps it disabled, and a second tap during
                // a save is blocked. The label object reads isSaving, so the button text follows
                // the saving state.
                Button(
                    onClick = { saveWarehouse(onCreate, name, isSaving, error, address, isDefault) },
                    modifier = Modifier.weight(1f),
                    enabled = name.value.isNotBlank() && !isSaving.value,
                    content = { CreateWarehouseButtonLabel(isSaving = isSaving) }
                )
            }
        }
    }
}

// What the new warehouse will look like in lists, read from the name and address holders.
@Composable
private fun CreateWarehouseAddressContent(name: MutableState<String>, address: MutableState<String>) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(text = name.value.ifBlank { movementText("Новый склад", "Жаңа қойма", "New warehouse", "Yeni depo") }, color = Color.White, fontWeight = FontWeight.Bold)
        Text(text = address.value.ifBlank { "—" }, color = Color(0xFF9FB1C6), fontSize = 13.sp)
    }
}

@Composable
private fun CreateWarehouseButtonLabel(isSaving: MutableState<Boolean>) {
    Text(if (isSaving.value) movementText("Сохранение…", "Сақталуда…", "Saving…", "Kaydediliyor…") else movementText("Создать", "Құру", "Create", "Oluştur"))
}

// A blank name or a running save does nothing; the callback ends the save and shows its message.
private fun saveWarehouse(
    onCreate: (String, String?, Boolean, (String?) -> Unit) -> Unit,
    name: MutableState<String>,
    isSaving: MutableState<Boolean>,
    error: MutableState<String?>,
    address: MutableState<String>,
    isDefault: MutableState<Boolean>,
) {
    if (name.value.isBlank() || isSaving.value) return
    isSaving.value = true
    error.value = null
    onCreate(name.value.trim(), address.value.trim().ifBlank { null }, isDefault.value) { message ->
        isSaving.value = false
        error.value = message
    }
}
