/*
 * Renders the scrolling form of the new-employee dialog and turns its fields into an
 * OperationRegisterEmployeeRequest. The caller owns every field as a MutableState, so this
 * composable only reads and writes those holders, and values survive recomposition outside it.
 * Phone and password rules are checked on each recomposition to drive the helper text, error
 * colours and the enabled state of the Create button. When Create is clicked, the callback reads
 * the current state values, normalises the phone, trims name and password, and passes one request
 * to onCreate. The caller reports progress and failure back through isSaving and errorMessage.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.OptioLanguage
import kz.torvelia.core.operations.OperationBranchDto
import kz.torvelia.core.operations.OperationRegisterEmployeeRequest

@Composable
internal fun ColumnScope.RetailEmployeeCreateDialogContent(
    language: OptioLanguage,
    errorMessage: String?,
    branches: List<OperationBranchDto>,
    selectedBranchId: MutableState<String>,
    fullName: MutableState<String>,
    phone: MutableState<String>,
    password: MutableState<String>,
    position: MutableState<String>,
    selectedPermissions: MutableState<List<String>>,
    isSaving: Boolean,
    onDismiss: () -> Unit,
    onCreate: (OperationRegisterEmployeeRequest) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(retailUiText(RetailUiText.NewEmployee, language), color = retailTextPrimary(), fontWeight = FontWeight.Bold, fontSize = 20.sp)
        // weight(1f, fill = false) lets the field list shrink and scroll when space is tight, so
        // the title, error text and buttons outside it stay on screen.
        Column(
            modifier = Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            val fullNameValue = fullName.value
            // Keying remember on the state holder keeps the same lambda across recompositions, so
            // the text field is not given a new callback each time; the same pattern is used for
            // every field below.
            val onFullNameChange = remember(fullName) {
                { value: String -> fullName.value = value }
            }
            OutlinedTextField(
                value = fullNameValue,
                onValueChange = onFullNameChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(retailUiText(RetailUiText.FullName, language)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
            )
            val phoneValue = phone.value
            // isError is true even for an empty phone, while the supporting text below turns red
            // only once something non-blank has been typed.
            val phoneInvalid = !isValidRetailPhone(phone.value)
            // Every edit goes through toRetailPhoneInput, so the field holds the input form of the
            // number, not the raw keystrokes.
            val onPhoneChange = remember(phone) {
                { value: String -> phone.value = toRetailPhoneInput(value) }
            }
            OutlinedTextField(
                value = phoneValue,
                onValueChange = onPhoneChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(retailUiText(RetailUiText.Phone, language)) },
                singleLine = true,
                supportingText = {
                    val phoneError = !isValidRetailPhone(phone.value) && phone.value.trim().isNotBlank()
                    Text(
                        if (phoneError) retailUiText(RetailUiText.PhoneExample, language) else retailUiText(RetailUiText.ForEmployeeLogin, language),
                        color = if (phoneError) retailDanger() else retailTextMuted()
                    )
                },
                isError = phoneInvalid,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Next)
            )
            val passwordValue = password.value
            val onPasswordChange = remember(password) {
                { value: String -> password.value = value }
            }
            OutlinedTextField(
                value = passwordValue,
                onValueChange = onPasswordChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(retailUiText(RetailUiText.Password, language)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done)
            )
            // Phone is checked before password, so only one hint shows at a time. A valid phone
            // with password "abc" shows PasswordMinEight, and a valid phone with a password of 8
            // or more trimmed characters shows EmployeeLoginHint.
            val helperText = when {
                !isValidRetailPhone(phone.value) -> retailUiText(RetailUiText.PhoneExample, language)
                password.value.trim().length < 8 -> retailUiText(RetailUiText.PasswordMinEight, language)
                else -> retailUiText(RetailUiText.EmployeeLoginHint, language)
            }
            // This repeats the same two checks as the hint, so the colour is red whenever the hint
            // reports a problem.
            val helperColor = if (isValidRetailPhone(phone.value) && password.value.trim().length >= 8) retailTextSecondary() else retailDanger()
            Text(helperText, color = helperColor, fontSize = 12.sp)
            Text(retailUiText(RetailUiText.Branch, language), color = retailTextSecondary(), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            // With no branches there is no selector. Create then stays disabled unless
            // selectedBranchId already holds a non-blank value.
            if (branches.isEmpty()) {
                Text(retailUiText(RetailUiText.CreateBranchFirst, language), color = retailDanger(), fontSize = 12.sp)
            } else {
                val selectedBranch = selectedBranchId.value
                val onBranchSelect = remember(selectedBranchId) {
                    { value: String -> selectedBranchId.value = value }
                }
                RetailBranchSelector(
                    branches = branches,
                    selectedBranchId = selectedBranch,
                    allowAll = false,
                    onBranchSelect = onBranchSelect
                )
            }
            val positionValue = position.value
            // Changing the role also replaces the permission list with retailDefaultPermissions
            // for that role, which discards any permissions picked by hand. Permissions should
            // therefore be chosen after the role.
            val onPositionChange = remember(position, selectedPermissions) {
                { value: String ->
                    position.value = value
                    selectedPermissions.value = retailDefaultPermissions(value)
                }
            }
            RetailRolePicker(
                selected = positionValue,
                onSelected = onPositionChange
            )
            val permissions = selectedPermissions.value
            val onPermissionsChange = remember(selectedPermissions) {
                { value: List<String> -> selectedPermissions.value = value }
            }
            // The picker is given the permission list through its selected and onSelectedChange
            // parameters.
            RetailPermissionPicker(
                selected = permissions,
                onSelectedChange = onPermissionsChange
            )
        }
        // This sits outside the scrolling column, so a server error stays visible even when the
        // form is scrolled.
        if (errorMessage != null) {
            Text(
                text = errorMessage,
                color = retailDanger(),
                modifier = Modifier.fillMaxWidth(),
                fontSize = 12.sp
            )
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
            // Cancel is disabled while saving, so the dialog cannot be closed while a request is
            // in progress.
            TextButton(onClick = onDismiss, enabled = !isSaving) {
                Text(retailUiText(RetailUiText.Cancel, language))
            }
            // This requires a non-blank name, a valid phone, a trimmed password of at least 8
            // characters and a chosen branch. Position and permissions are not checked.
            val canSave = !isSaving &&
                fullName.value.isNotBlank() &&
                isValidRetailPhone(phone.value) &&
                password.value.trim().length >= 8 &&
                selectedBranchId.value.isNotBlank()
            val colors = retailPrimaryButtonColors()
            // The lambda reads each state's value when it is clicked, not when it is composed, so
            // the request always carries the latest input.
            val onCreateClick = remember(fullName, phone, password, position, selectedPermissions, selectedBranchId, onCreate) {
                {
                    // This converts the displayed input form into the login form of the phone
                    // number before it is sent.
                    val normalizedPhone = phone.value.toRetailLoginPhone()
                    // The chosen position is sent as both position and role. The single selected
                    // branch becomes both branchId and the only entry in branchIds, and the
                    // account is always created active.
                    onCreate(
                        OperationRegisterEmployeeRequest(
                            fullName = fullName.value.trim(),
                            phone = normalizedPhone,
                            password = password.value.trim(),
                            position = position.value,
                            role = position.value,
                            permissions = selectedPermissions.value,
                            isActive = true,
                            branchId = selectedBranchId.value,
                            branchIds = listOf(selectedBranchId.value)
                        )
                    )
                }
            }
            Button(
                onClick = onCreateClick,
                enabled = canSave,
                shape = RoundedCornerShape(8.dp),
                colors = colors
            ) {
                // The label switches to Saving while isSaving is true, and the button is disabled
                // during that time.
                Text(if (isSaving) retailUiText(RetailUiText.Saving, language) else retailUiText(RetailUiText.Create, language))
            }
        }
    }
}
