/*
 * Renders the body of a dialog for creating a warehouse: a header with a title and close button, a
 * scrollable form for name and address plus two cards, an error line, and a footer with cancel and
 * submit buttons. Every form value lives in a MutableState holder passed in by the caller, so the
 * caller owns and can reset the data while this composable only reads and writes it. submitAction
 * turns onCreate and the same holders into the submit click handler. savingState gates every exit
 * and submit control while a save runs.
 */
package kz.torvelia.core.main_utils.warehouse

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.material3.Switch
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.operations.OperationUpsertWarehouseRequest
import kz.torvelia.core.theme.OptioThemeColors

/**
 * onCreate takes the upsert request plus a callback that accepts a nullable String. The six state
 * holders are shared with submitAction and the card helpers, so all of them see one copy of the
 * form.
 */
@Composable
internal fun ColumnScope.CreateWarehouseDialogContent(
    onDismiss: () -> Unit,
    colors: OptioThemeColors,
    savingState: MutableState<Boolean>,
    nameState: MutableState<String>,
    errorState: MutableState<String?>,
    addressState: MutableState<String>,
    isDefaultState: MutableState<Boolean>,
    onCreate: (OperationUpsertWarehouseRequest, (String?) -> Unit) -> Unit
) {
    // Header and footer keep their natural height while the middle column takes weight 1f. This
    // keeps the footer buttons on screen and lets only the form scroll.
    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 18.dp, end = 14.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the title block all the width not used by the close button, so the
            // button stays pinned to the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = createWarehouseDialogText(OptioStringKey.WarehouseNewTitle),
                    color = colors.textPrimary,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = localizedUiText(
                        ru = "Создаётся в текущем филиале. Название обязательно.",
                        kk = "Ағымдағы филиалда құрылады. Атауы міндетті.",
                        en = "It will be created in the current branch. A name is required.",
                        tr = "Mevcut şubede oluşturulacak. Ad zorunludur."
                    ),
                    color = colors.textSecondary,
                    fontSize = 13.sp
                )
            }
            // The close button is disabled while savingState is true, so this control cannot
            // dismiss the dialog mid-save.
            TextButton(
                onClick = onDismiss,
                enabled = !savingState.value
            ) { dismissButtonContent(colors) }
        }

        // Weight is applied before verticalScroll, so the scroll area is bounded by the space
        // between header and footer. Padding comes after it, so the horizontal inset applies
        // inside the scrolled content.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Text(
                text = localizedUiText(
                    ru = "Основные данные",
                    kk = "Негізгі деректер",
                    en = "Basic information",
                    tr = "Temel bilgiler"
                ),
                color = colors.accent,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            // Editing the name clears any previous error
            val onNameChange = remember {
                { value: String ->
                    nameState.value = value
                    errorState.value = null
                }
            }
            // The name is a single-line field, and its value is what gates the submit button
            // below.
            OutlinedTextField(
                value = nameState.value,
                onValueChange = onNameChange,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                label = { nameLabel() },
                placeholder = { nameFieldPlaceholder() }
            )
            // remember has no keys, so this lambda and onNameChange keep the holders from the
            // first composition. Callers must pass the same holder objects on every recomposition.
            val onAddressChange = remember {
                { value: String ->
                    addressState.value = value
                }
            }
            // The address is multi-line with at least two visible lines and may stay empty.
            // Editing it does not clear errorState.
            OutlinedTextField(
                value = addressState.value,
                onValueChange = onAddressChange,
                singleLine = false,
                minLines = 2,
                modifier = Modifier.fillMaxWidth(),
                label = { addressLabel() },
                placeholder = { addressFieldPlaceholder() }
            )

            // The default flag is edited inside this card through isDefaultState, which is the
            // same holder submitAction receives.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = CardDefaults.cardColors(containerColor = colors.cardStrong),
                border = BorderStroke(1.dp, colors.border)
            ) { cardStrongContent(colors, isDefaultState) }

            // This card reads the name and address holders, so it recomposes as the user types in
            // either field.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = CardDefaults.cardColors(containerColor = colors.appBackground),
                border = BorderStroke(1.dp, colors.border)
            ) { appBackgroundContent(colors, nameState, addressState) }

            // The error line appears only while errorState is non-null. Any edit to the name hides
            // it again.
            errorState.value?.let {
                Text(
                    text = it,
                    color = colors.danger,
                    fontWeight = FontWeight.Bold
                )
            }
            // The spacer leaves room below the last item when the form is scrolled to its end.
            Spacer(modifier = Modifier.height(8.dp))
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Cancel mirrors the header close button: same onDismiss, and likewise disabled while
            // saving.
            OutlinedButton(
                onClick = onDismiss,
                enabled = !savingState.value,
                modifier = Modifier.weight(1f)
            ) { outlinedButtonContent() }

            // The handler is rebuilt only when onCreate changes. The holders are not keys, for the
            // same reason as the field lambdas above.
            val submit = remember(onCreate) {
                { createWarehouseDialogSubmit(onCreate, nameState, savingState, addressState, isDefaultState, errorState) }
            }
            // Submit requires a name with at least one non-whitespace character and no save in
            // progress. For example "  " keeps it disabled, and a running save blocks a second
            // click.
            Button(
                onClick = submit,
                enabled = nameState.value.isNotBlank() && !savingState.value,
                modifier = Modifier.weight(1f)
            ) { submitButtonContent(savingState) }
        }
    }
}

@Composable
private fun nameLabel() = Text(createWarehouseDialogText(OptioStringKey.WarehouseName))

@Composable
private fun nameFieldPlaceholder() = Text(localizedUiText("Например, Основной склад", "Мысалы, Негізгі қойма", "For example, Main warehouse", "Örneğin, Ana depo"))

@Composable
private fun addressLabel() = Text(createWarehouseDialogText(OptioStringKey.WarehouseAddress))

@Composable
private fun addressFieldPlaceholder() = Text(localizedUiText("Город, улица, дом", "Қала, көше, үй", "City, street, building", "Şehir, sokak, bina"))

@Composable
private fun dismissButtonContent(colors: OptioThemeColors) = Text(localizedUiText("Закрыть", "Жабу", "Close", "Kapat"), color = colors.textSecondary)

@Composable
private fun outlinedButtonContent() = Text(createWarehouseDialogText(OptioStringKey.Cancel))

// The label switches to the "creating" text while saving.
@Composable
private fun submitButtonContent(savingState: MutableState<Boolean>) = Text(
    createWarehouseDialogText(if (savingState.value) OptioStringKey.OperationsWarehouseCreating else OptioStringKey.OperationsWarehouseCreate)
)

// The default-warehouse switch inside the strong card; it writes the same holder the submit reads.
@Composable
private fun ColumnScope.cardStrongContent(colors: OptioThemeColors, isDefaultState: MutableState<Boolean>) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(createWarehouseDialogText(OptioStringKey.WarehouseDefault), color = colors.textPrimary, fontWeight = FontWeight.Bold)
            Text(
                createWarehouseDialogText(if (isDefaultState.value) OptioStringKey.WarehouseDefaultYes else OptioStringKey.WarehouseDefaultNo),
                color = colors.textMuted,
                fontSize = 12.sp
            )
        }
        Switch(checked = isDefaultState.value, onCheckedChange = { isDefaultState.value = it })
    }
}

// A preview of the warehouse being created, read from the name and address holders.
@Composable
private fun ColumnScope.appBackgroundContent(colors: OptioThemeColors, nameState: MutableState<String>, addressState: MutableState<String>) {
    Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(nameState.value.ifBlank { createWarehouseDialogText(OptioStringKey.WarehouseName) }, color = colors.textPrimary, fontWeight = FontWeight.Bold)
        Text(addressState.value.ifBlank { "—" }, color = colors.textMuted, fontSize = 12.sp)
    }
}
