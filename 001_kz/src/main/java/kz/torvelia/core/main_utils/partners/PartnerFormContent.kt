/*
 * Renders a partner-creation form inside a caller's Column, with every input bound to a
 * MutableState that the caller creates and passes into the constructor. Each widget reads its
 * state's value and writes user input straight back, so a change triggers recomposition and can
 * show or hide later sections. The form first asks for the ИИН/БИН number and then splits on the
 * fixed isEmployeeMode flag: either a role picker, or a choice between supplier and client. A
 * details block for status, ABC potential and outlet category is driven by the supplier, client
 * and employee flags, not by the mode flag.
 */
package kz.torvelia.core.main_utils.partners

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.partners.components.OdoLabeledCheckbox
import kz.torvelia.core.main_utils.partners.components.OdoLabeledRadioButton
import kz.torvelia.core.main_utils.partners.components.OdoTextField
import kz.torvelia.core.theme.OptioThemeColors

internal class PartnerFormContent(
    private val innBin: MutableState<String>,
    private val template: String,
    private val isEmployeeMode: Boolean,
    private val isPhysicalPerson: MutableState<Boolean>,
    private val isSupplier: MutableState<Boolean>,
    private val isClient: MutableState<Boolean>,
    private val isEmployee: MutableState<Boolean>,
    private val colors: OptioThemeColors,
    private val selectedEmployeeRole: MutableState<String>,
    private val isRolesExpanded: MutableState<Boolean>,
    private val salesRep: MutableState<String>,
    private val expeditor: MutableState<String>,
    private val status: MutableState<String>,
    private val potential: MutableState<String>,
    private val pointCategory: MutableState<String>,
) {
    @Composable
    fun ColumnScope.Content() {
            // The label follows isPhysicalPerson, so switching person type relabels the same field
            // without clearing the typed value.
            OdoTextField(
                value = innBin.value,
                onValueChange = { innBin.value = it },
                label = if (isPhysicalPerson.value) "ИИН" else "БИН",
                isRequired = true,
            )
            Spacer(Modifier.height(16.dp))
            // The heading text is produced by createPartnerUiText from the constructor's template
            // string.
            Text(createPartnerUiText(template), fontWeight = FontWeight.Bold, fontSize = 14.sp, color = Color(0xFF1E7495))

            if (!isEmployeeMode) {
                // Physical persons get radio buttons, so they can hold only one role; legal
                // entities get checkboxes, so they can be both supplier and client.
                if (isPhysicalPerson.value) {
                    Column {
                        OdoLabeledRadioButton(
                            selected = isSupplier.value,
                            onClick = { isSupplier.value = true; isClient.value = false; isEmployee.value = false },
                            label = "Сохранить в качестве Поставщика",
                        )
                        OdoLabeledRadioButton(
                            selected = isClient.value,
                            onClick = { isSupplier.value = false; isClient.value = true; isEmployee.value = false },
                            label = "Сохранить в качестве Клиента",
                        )
                    }
                } else {
                    Row(horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.Top) {
                        // The checkboxes write only their own flag, so both can be true at once
                        // and neither touches isEmployee.
                        OdoLabeledCheckbox(checked = isSupplier.value, onCheckedChange = { isSupplier.value = it }, label = "Поставщик")
                        OdoLabeledCheckbox(checked = isClient.value, onCheckedChange = { isClient.value = it }, label = "Клиент")
                    }
                }
            } else {
                Box(modifier = Modifier.fillMaxWidth()) {
                    // onValueChange ignores input, so typing does not change the role; the value
                    // changes only through the dropdown, and a click on the field opens it.
                    OdoTextField(
                        value = selectedEmployeeRole.value,
                        onValueChange = { },
                        label = "Выберите роль",
                        readOnly = false,
                        modifier = Modifier.fillMaxWidth().clickable { isRolesExpanded.value = true }
                    )
                    DropdownMenu(
                        expanded = isRolesExpanded.value,
                        onDismissRequest = { isRolesExpanded.value = false },
                        modifier = Modifier.fillMaxWidth(0.5f).background(colors.card)
                    ) {
                        // The dropdown content gets the shared role state and a callback that
                        // closes the menu by resetting isRolesExpanded.
                        RolesDropdownContent(selectedEmployeeRole, colors = colors, onDismiss = { isRolesExpanded.value = false })
                    }
                }
            }

            // Example: a legal entity with only Клиент checked has isClient true and isEmployee
            // false, so this block shows together with the sales-rep row. With both boxes
            // unchecked, the whole block is hidden.
            if (!isEmployee.value && (isClient.value || isSupplier.value)) {
                // Sales rep and expeditor are asked only of clients, so a supplier-only partner
                // skips this row.
                if (isClient.value) {
                    Spacer(Modifier.height(16.dp))
                    // Both fields use weight(1f), which splits the row width equally between them.
                    Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                        OdoTextField(
                            value = salesRep.value,
                            onValueChange = { salesRep.value = it },
                            label = "Торговый представитель",
                            modifier = Modifier.weight(1f),
                        )
                        OdoTextField(
                            value = expeditor.value,
                            onValueChange = { expeditor.value = it },
                            label = "Экспедитор",
                            modifier = Modifier.weight(1f),
                        )
                    }
                }

                Spacer(Modifier.height(16.dp))
                Text(
                    localizedUiText("Статус *", "Күй *", "Status *", "Durum *"),
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp,
                    color = Color(0xFF1E7495)
                )
                Row(horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.Top) {
                    // The stored status is the visible Russian label itself, and selection is a
                    // plain string comparison, so any other initial value leaves both buttons
                    // unselected.
                    OdoLabeledRadioButton(
                        selected = status.value == "Активен",
                        onClick = { status.value = "Активен" },
                        label = "Активен"
                    )
                    OdoLabeledRadioButton(
                        selected = status.value == "Неактивен",
                        onClick = { status.value = "Неактивен" },
                        label = "Неактивен"
                    )
                }

                Spacer(Modifier.height(16.dp))
                Text(
                    localizedUiText("Потенциал (ABC)", "Әлеует (ABC)", "Potential (ABC)", "Potansiyel (ABC)"),
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp,
                    color = Color(0xFF1E7495)
                )
                Row(horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.Top) {
                    // Each letter is both the stored value and the label, so potential holds
                    // exactly "A", "B" or "C" after a click.
                    listOf("A", "B", "C").forEach { p ->
                        OdoLabeledRadioButton(
                            selected = potential.value == p,
                            onClick = { potential.value = p },
                            label = p
                        )
                    }
                }

                // Категория точки
                Spacer(Modifier.height(16.dp))
                Text(
                    localizedUiText("Категория точки", "Нүкте санаты", "Outlet category", "Satış noktası kategorisi"),
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp,
                    color = Color(0xFF1E7495)
                )
                Row(horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.Top) {
                    // Categories are stored as these Russian strings; as with status, a value
                    // outside the list selects nothing.
                    listOf("Сетевой", "Частный", "Оптовик").forEach { cat ->
                        OdoLabeledRadioButton(
                            selected = pointCategory.value == cat,
                            onClick = { pointCategory.value = cat },
                            label = cat
                        )
                    }
                }
            }
    }
}
