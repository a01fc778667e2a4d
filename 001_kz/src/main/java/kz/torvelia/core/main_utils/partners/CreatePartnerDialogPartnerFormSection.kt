/*
 * Renders the partner-creation form as one section of a dialog, choosing between two layouts by
 * isEmployeeMode. The employee layout has a login email, a temporary password and an employee
 * branch picker; the partner layout has work hours, a second address field, a branch picker and a
 * responsible-person picker. Every editable value lives in a MutableState that the caller owns and
 * passes in, so edits write straight into the caller's state and this class keeps nothing of its
 * own. Pickers are read-only text fields that open a DropdownMenu through an expanded flag, and
 * the menu item composables write the chosen id and name back into the shared states. Coordinates
 * can be typed, filled by the location button through a coroutine on the passed scope, or taken
 * from a pasted map link, and the last of these to write wins.
 */
package kz.torvelia.core.main_utils.partners

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.main_utils.partners.components.OdoTextField
import kz.torvelia.core.operations.OperationBranchDto
import kz.torvelia.core.operations.OperationUserDto
import kz.torvelia.core.theme.OptioThemeColors

/**
 * Every constructor parameter is a reference to a state object or a plain value fixed for this
 * instance. Reads of .value inside invoke therefore subscribe the composition to the caller's
 * states, and writes from any handler show up both here and in the caller.
 */
@Suppress("LongParameterList")
internal class CreatePartnerDialogPartnerFormSection(
    private val contactName: MutableState<String>,
    private val isEmployeeMode: Boolean,
    private val address: MutableState<String>,
    private val twoGisUrl: MutableState<String>,
    private val coordinates: MutableState<String>,
    private val companyName: MutableState<String>,
    private val phoneNumber: MutableState<String>,
    private val email: MutableState<String>,
    private val workHours: MutableState<String>,
    private val employeeBranchIsLocked: Boolean,
    private val effectiveEmployeeBranchName: String,
    private val temporaryPassword: MutableState<String>,
    private val branches: List<OperationBranchDto>,
    private val colors: OptioThemeColors,
    private val selectedBranchName: MutableState<String>,
    private val isBranchesExpanded: MutableState<Boolean>,
    private val initialBranchId: String,
    private val initialBranchName: String,
    private val selectedBranchId: MutableState<String>,
    private val employees: List<OperationUserDto>,
    private val selectedResponsibleName: MutableState<String>,
    private val isResponsibleExpanded: MutableState<Boolean>,
    private val selectedResponsibleId: MutableState<String>,
    private val comment: MutableState<String>,
    private val scope: CoroutineScope,
    private val locationUxState: MutableState<PartnerLocationUxState>,
    private val locationMessage: MutableState<String>,
) {
    /**
     * Called like a composable function from the dialog's column. It emits the fields from top to
     * bottom, with 12.dp spacers between groups. Which groups appear depends only on
     * isEmployeeMode and, for the employee branch, on employeeBranchIsLocked.
     */
    @Composable
    operator fun invoke(sectionScope: ColumnScope) {
        // Required in both modes, and the value is stored exactly as typed.
        OdoTextField(
            value = contactName.value,
            onValueChange = { contactName.value = it },
            label = "ФИО контактного лица",
            isRequired = true
        )

        Spacer(Modifier.height(12.dp))

        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
            modifier = Modifier
        ) {
            // Stays empty and cannot be edited: the no-op handler drops any input and only the
            // placeholder text is shown.
            OdoTextField(
                value = "",
                onValueChange = {},
                label = "ID",
                enabled = false,
                modifier = Modifier.weight(1f),
                placeholder = "Авто"
            )

            // In employee mode the field is optional and labelled as a display name. In partner
            // mode it is required and labelled as the name.
            OdoTextField(
                value = companyName.value,
                onValueChange = { companyName.value = it },
                label = if (isEmployeeMode) "Отображаемое название" else "Название",
                isRequired = !isEmployeeMode,
                modifier = Modifier.weight(1f)
            )
        }

        Spacer(Modifier.height(12.dp))

        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each change goes through formatPhoneNumber before it is stored, so the state holds
            // the formatted text rather than the raw keystrokes.
            OdoTextField(
                value = phoneNumber.value,
                onValueChange = { phoneNumber.value = formatPhoneNumber(it) },
                label = "Номер телефона",
                isRequired = true,
                modifier = Modifier.weight(1f)
            )
            // The second cell of the phone row depends on the mode. Both choices use weight 1f, so
            // the row always splits evenly with the phone field.
            if (isEmployeeMode) {
                // The input is trimmed on every change, so leading or trailing spaces never reach
                // the email state, even while the user is typing.
                OdoTextField(
                    value = email.value,
                    onValueChange = { email.value = it.trim() },
                    label = "Email для входа",
                    placeholder = "name@company.kz",
                    modifier = Modifier.weight(1f)
                )
            } else {
                OdoTextField(
                    value = workHours.value,
                    onValueChange = { workHours.value = it },
                    label = "Режим работы",
                    placeholder = "09:00 - 18:00",
                    modifier = Modifier.weight(1f)
                )
            }
        }

        Spacer(Modifier.height(12.dp))

        // This row and its trailing spacer appear only for employees. Keeping the spacer inside
        // the if avoids an extra 12.dp gap in the partner layout.
        if (isEmployeeMode) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                OdoTextField(
                    value = temporaryPassword.value,
                    onValueChange = { temporaryPassword.value = it },
                    label = "Временный пароль сотрудника",
                    isRequired = true,
                    placeholder = "Минимум 8 символов и цифра",
                    modifier = Modifier.weight(1f)
                )
                // When the branch is locked, the effective branch name is shown as a disabled
                // field with no menu, so the employee's branch cannot be changed here.
                if (employeeBranchIsLocked) {
                    OdoTextField(
                        value = effectiveEmployeeBranchName,
                        onValueChange = {},
                        enabled = false,
                        label = "Филиал сотрудника",
                        placeholder = "Текущий филиал",
                        modifier = Modifier.weight(1f)
                    )
                } else {
                    // The field is disabled so it takes no keyboard input; the clickable modifier
                    // opens the menu by setting isBranchesExpanded to true. The placeholder reads
                    // "Текущий филиал" when branches is empty and "Выбрать филиал" otherwise.
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                        OdoTextField(
                            value = selectedBranchName.value,
                            onValueChange = {},
                            label = "Филиал сотрудника",
                            placeholder = if (branches.isEmpty()) "Текущий филиал" else "Выбрать филиал",
                            enabled = false,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { isBranchesExpanded.value = true },
                        )
                        // Menu width is half of the available width, drawn on the theme's card
                        // colour.
                        val dropdownItemMod = Modifier.fillMaxWidth(0.5f).background(colors.card)
                        DropdownMenu(
                            expanded = isBranchesExpanded.value,
                            onDismissRequest = { isBranchesExpanded.value = false },
                            modifier = dropdownItemMod,
                        ) {
                            // Unlike the partner branch menu, this one also receives the initial
                            // branch id and name along with the list. The shared selected states
                            // and expanded flag are passed in so the items can record a choice and
                            // close the menu.
                            EmployeeBranchMenuItems(
                                initialBranchId = initialBranchId,
                                initialBranchName = initialBranchName,
                                selectedBranchId = selectedBranchId,
                                selectedBranchName = selectedBranchName,
                                branches = branches,
                                colors = colors,
                                isBranchesExpanded = isBranchesExpanded,
                            )
                        }
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
        }

        // The label changes by mode, and the field is required only in partner mode.
        OdoTextField(
            value = address.value,
            onValueChange = { address.value = it },
            label = if (isEmployeeMode) "Адрес" else "Адрес проживания",
            isRequired = !isEmployeeMode
        )

        if (!isEmployeeMode) {
            OdoTextField(
                value = address.value,
                onValueChange = { address.value = it },
                label = "Адрес прописки",
                isRequired = true
            )
        }

        Spacer(Modifier.height(12.dp))

        // The partner branch picker reuses isBranchesExpanded and the selected branch states from
        // the employee picker. Only one of the two pickers is composed in a given mode, so the
        // flag controls a single menu at a time.
        if (!isEmployeeMode) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    OdoTextField(
                        value = selectedBranchName.value,
                        onValueChange = {},
                        label = "Филиал / рабочая зона",
                        placeholder = if (branches.isEmpty()) "Текущий филиал" else "Выбрать филиал",
                        enabled = false,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { isBranchesExpanded.value = true },
                    )
                    val dropdownItemMod = Modifier.fillMaxWidth(0.5f).background(colors.card)
                    DropdownMenu(
                        expanded = isBranchesExpanded.value,
                        onDismissRequest = { isBranchesExpanded.value = false },
                        modifier = dropdownItemMod,
                    ) {
                        // Gets the same selected states and expanded flag as the employee menu,
                        // but not the initial branch values.
                        BranchMenuItems(
                            selectedBranchId = selectedBranchId,
                            selectedBranchName = selectedBranchName,
                            branches = branches,
                            colors = colors,
                            isBranchesExpanded = isBranchesExpanded
                        )
                    }
                }
                // The responsible picker has its own expanded flag, so opening it does not open
                // the branch menu next to it. Its placeholder switches to "Не назначен" when
                // employees is empty.
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    OdoTextField(
                        value = selectedResponsibleName.value,
                        onValueChange = {},
                        label = "Ответственный",
                        placeholder = if (employees.isEmpty()) "Не назначен" else "Выбрать ТП/менеджера",
                        enabled = false,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { isResponsibleExpanded.value = true },
                    )
                    val dropdownItemMod = Modifier.fillMaxWidth(0.5f).background(colors.card)
                    DropdownMenu(
                        expanded = isResponsibleExpanded.value,
                        onDismissRequest = { isResponsibleExpanded.value = false },
                        modifier = dropdownItemMod,
                    ) {
                        // The items write the chosen person's id and name into the responsible
                        // states and close the menu through isExpanded.
                        ResponsibleMenuItems(
                            selectedId = selectedResponsibleId,
                            selectedName = selectedResponsibleName,
                            employees = employees,
                            colors = colors,
                            isExpanded = isResponsibleExpanded
                        )
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The field stays editable even though the location button and the map-link handler
            // below also overwrite the same state. Whichever writes last decides the value.
            OdoTextField(
                value = coordinates.value,
                onValueChange = { coordinates.value = it },
                label = OptioStrings.t(OptioStringKey.PartnerCoordinatesLabel),
                modifier = Modifier.weight(1f)
            )
            OdoTextField(
                value = comment.value,
                onValueChange = { comment.value = it },
                label = "Комментарий",
                modifier = Modifier.weight(1f)
            )
        }

        Spacer(Modifier.height(8.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The click launches requestPartnerLocation on the caller's scope and passes three
            // setters. Through them it reports a UX state, a status message and a coordinates
            // string back into the shared states without holding the states itself.
            OutlinedButton(
                onClick = {
                    scope.launch {
                        requestPartnerLocation(
                            setUx = { locationUxState.value = it },
                            setMessage = { locationMessage.value = it },
                            coordsSink = { coordinates.value = it },
                        )
                    }
                },
                shape = RoundedCornerShape(8.dp)
            ) {
                LocationButtonLabel()
            }
            // The status line appears only for a non-blank message. Its colour comes from
            // partnerLocationColor of the current UX state, so the text and colour recompose
            // whenever either state changes.
            if (locationMessage.value.isNotBlank()) {
                Text(
                    text = locationMessage.value,
                    color = partnerLocationColor(locationUxState.value),
                    fontSize = 13.sp
                )
            }
        }

        Spacer(Modifier.height(12.dp))

        // Every edit is stored in twoGisUrl. Coordinates are replaced only when
        // parseCoordinatePair returns a pair, formatted as the first value, a comma and a space,
        // then the second. A link without a pair leaves a typed or located value in place.
        OdoTextField(
            value = twoGisUrl.value,
            onValueChange = {
                twoGisUrl.value = it
                // Fill the coordinates field when the map link contains a coordinate pair
                parseCoordinatePair(it)?.let { pair ->
                    coordinates.value = "${pair.first}, ${pair.second}"
                }
            },
            label = OptioStrings.t(OptioStringKey.PartnerMapLinkLabel),
            placeholder = "https://2gis.kz/... или https://maps.google.com/?q=43.2,76.9"
        )
    }
}
