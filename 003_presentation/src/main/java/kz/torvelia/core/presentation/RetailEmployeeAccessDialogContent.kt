/*
 * Renders the editable body of a retail employee dialog: name, phone, role, active state,
 * permissions and an optional password reset, followed by feedback text and Cancel/Save buttons.
 * Every edited value lives in a MutableState holder passed in by the caller, so each input writes
 * straight into it and the draft survives recomposition. Save builds a profile request and an
 * access request from those holders plus unchanged employee fields, and hands both to onSave
 * together. Password resets go through onResetPassword on their own and never through onSave. The
 * isSaving flag disables every input and action while a request is in progress.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.OptioLanguage
import kz.torvelia.core.operations.OperationUpdateEmployeeAccessRequest
import kz.torvelia.core.operations.OperationUpdateEmployeeProfileRequest

/**
 * An instance can be passed wherever composable ColumnScope content is expected. language,
 * feedback, isSaving and employee are read-only values for this composition. The MutableState
 * fields are shared with the caller and are written from here.
 */
@Suppress("LongParameterList")
internal class RetailEmployeeAccessDialogContent(
    private val language: OptioLanguage,
    private val feedback: String?,
    private val isSaving: Boolean,
    private val fullName: MutableState<String>,
    private val phone: MutableState<String>,
    private val position: MutableState<String>,
    private val selectedPermissions: MutableState<List<String>>,
    private val employee: RetailEmployee,
    private val passwordResetExpanded: MutableState<Boolean>,
    private val newPassword: MutableState<String>,
    private val onResetPassword: (String) -> Unit,
    private val isActive: MutableState<Boolean>,
    private val onDismiss: () -> Unit,
    private val onSave: (OperationUpdateEmployeeProfileRequest, OperationUpdateEmployeeAccessRequest) -> Unit,
) : @Composable (ColumnScope) -> Unit {
    /**
     * Draws the whole body from top to bottom on each recomposition and reads the current value of
     * every state holder.
     */
    @Composable
    override fun invoke(cardScope: ColumnScope) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = retailUiText(RetailUiText.EmployeeTitle, language),
                color = retailTextPrimary(),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            // weight(1f) uses the outer Column's scope, so this middle section gets the height
            // left over after the title, the feedback line and the button row. It scrolls by
            // itself while those parts stay in place.
            Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                OutlinedTextField(
                    value = fullName.value,
                    onValueChange = { fullName.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isSaving,
                    label = { Text(retailUiText(RetailUiText.FullName, language)) },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    singleLine = true,
                )
                // Each keystroke goes through toRetailPhoneInput before it is stored, so
                // phone.value only ever holds what that function returns. The field shows an error
                // and switches its supporting text whenever isValidRetailPhone rejects the stored
                // value. The same check also gates the main Save button.
                OutlinedTextField(
                    value = phone.value,
                    onValueChange = { phone.value = toRetailPhoneInput(it) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isSaving,
                    label = { Text(retailUiText(RetailUiText.Phone, language)) },
                    supportingText = {
                        val validation = retailUiText(RetailUiText.PhoneKzFormat, language)
                        val success = retailUiText(RetailUiText.Phone, language)
                        Text(if (isValidRetailPhone(phone.value)) success else validation)
                    },
                    isError = !isValidRetailPhone(phone.value),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Phone,
                        imeAction = ImeAction.Next,
                    ),
                    singleLine = true,
                )
                // Picking a role replaces selectedPermissions with retailDefaultPermissions for
                // that role. Any permissions set by hand before a role change are lost, while
                // permission changes made after picking the role leave the role as it is.
                RetailRolePicker(
                    selected = position.value,
                    onSelected = { stableRole ->
                        if (!isSaving) {
                            position.value = stableRole
                            selectedPermissions.value = retailDefaultPermissions(stableRole)
                        }
                    },
                )
                // Each chip only sets isActive to true or false. That value is read only when Save
                // builds the access request.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    AssistChip(
                        enabled = !isSaving,
                        onClick = { isActive.value = true },
                        label = { Text(retailUiText(RetailUiText.AccessActive, language)) },
                    )
                    AssistChip(
                        enabled = !isSaving,
                        onClick = { isActive.value = false },
                        label = { Text(retailUiText(RetailUiText.AccessInactive, language)) },
                    )
                }
                // The picker gets the current list and hands back a whole new list. That list
                // replaces the stored one and is not merged with it.
                RetailPermissionPicker(
                    selected = selectedPermissions.value,
                    onSelectedChange = { if (!isSaving) selectedPermissions.value = it },
                )
                HorizontalDivider(color = retailDividerColor())
                Text(
                    text = retailUiText(RetailUiText.Password, language),
                    color = retailTextPrimary(),
                    fontWeight = FontWeight.SemiBold,
                )
                // The toggle is disabled when employee.passwordResetAllowed is false, and the note
                // below is shown in that case. The password input and its own Save button appear
                // only while passwordResetExpanded is true.
                OutlinedButton(
                    onClick = { passwordResetExpanded.value = !passwordResetExpanded.value },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isSaving && employee.passwordResetAllowed,
                    shape = RoundedCornerShape(10.dp),
                ) {
                    // The button label follows the expanded state: the hide action when the
                    // section is open, the change-password action when it is closed.
                    val toggleKey = if (passwordResetExpanded.value) {
                        RetailUiText.HidePasswordAction
                    } else {
                        RetailUiText.ChangePassword
                    }
                    Text(retailUiText(toggleKey, language))
                }
                if (!employee.passwordResetAllowed) {
                    Text(
                        text = retailUiText(RetailUiText.PasswordResetNotAllowed, language),
                        color = retailTextSecondary(),
                        fontSize = 12.sp,
                    )
                }
                // This block exists only while the section is expanded. Collapsing it hides the
                // input but keeps newPassword.value in the shared state.
                if (passwordResetExpanded.value) {
                    OutlinedTextField(
                        value = newPassword.value,
                        onValueChange = { newPassword.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !isSaving,
                        label = { Text(retailUiText(RetailUiText.NewPassword, language)) },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Password,
                            imeAction = ImeAction.Done,
                        ),
                        singleLine = true,
                    )
                    Text(
                        text = retailUiText(RetailUiText.PasswordResetHint, language),
                        color = retailTextSecondary(),
                        fontSize = 12.sp,
                    )
                    // The label follows isSaving, so it reads as saving while any request is in
                    // progress, not just a password reset.
                    val savePasswordText = if (isSaving) {
                        retailUiText(RetailUiText.Saving, language)
                    } else {
                        retailUiText(RetailUiText.Save, language)
                    }
                    // For example, "abcdefg1" (eight characters with a digit) enables the button,
                    // but "abcdefgh" does not. A click sends the current text to onResetPassword
                    // and then clears the field. That drops the length to zero, so the button
                    // stays disabled until a new password is typed.
                    Button(
                        onClick = {
                            onResetPassword(newPassword.value)
                            newPassword.value = ""
                        },
                        modifier = Modifier.fillMaxWidth(),
                        // A new password needs at least 8 characters including a digit.
                        enabled = !isSaving &&
                            newPassword.value.length >= 8 &&
                            newPassword.value.any(Char::isDigit),
                        shape = RoundedCornerShape(10.dp),
                        colors = retailPrimaryButtonColors(),
                    ) { Text(savePasswordText) }
                }
            }
            // Feedback is optional and takes no space when it is null. When present,
            // isRetailErrorMessage picks the colour: retailDanger for error messages and
            // retailSuccess for everything else.
            if (feedback != null) {
                Text(
                    text = feedback,
                    modifier = Modifier.fillMaxWidth(),
                    color = if (isRetailErrorMessage(feedback)) retailDanger() else retailSuccess(),
                    fontSize = 12.sp,
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Cancel just calls onDismiss. The edited states stay with the caller, which
                // decides whether to keep or reset them.
                OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f).height(48.dp),
                    enabled = !isSaving,
                    shape = RoundedCornerShape(10.dp),
                ) { Text(retailUiText(RetailUiText.Cancel, language)) }
                // Enabled only when the name is not blank and the phone passes isValidRetailPhone.
                // The name is trimmed, and the phone is converted with toRetailLoginPhone. Email,
                // address, mapUrl, latitude and longitude are copied unchanged from employee, so
                // the profile request changes only name and phone. position.value fills both
                // role and position in the access request. newPassword is never part of this
                // save.
                Button(
                    onClick = {
                        onSave(
                            OperationUpdateEmployeeProfileRequest(
                                fullName = fullName.value.trim(),
                                phone = toRetailLoginPhone(phone.value),
                                email = employee.email,
                                address = employee.address,
                                mapUrl = employee.mapUrl,
                                latitude = employee.latitude,
                                longitude = employee.longitude,
                            ),
                            OperationUpdateEmployeeAccessRequest(
                                role = position.value,
                                position = position.value,
                                permissions = selectedPermissions.value,
                                isActive = isActive.value,
                            ),
                        )
                    },
                    modifier = Modifier.weight(1f).height(48.dp),
                    enabled = !isSaving &&
                        fullName.value.isNotBlank() &&
                        isValidRetailPhone(phone.value),
                    shape = RoundedCornerShape(10.dp),
                    colors = retailPrimaryButtonColors(),
                ) {
                    // The label reads as saving while isSaving is true, and the button is disabled
                    // for that time.
                    val saveKey = if (isSaving) RetailUiText.Saving else RetailUiText.Save
                    Text(retailUiText(saveKey, language))
                }
            }
        }
    }
}
