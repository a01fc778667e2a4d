/*
 * Draws the employee form's full-name and phone fields inside a column and writes edits back into
 * two caller-owned MutableStates. Under each field it shows an inline message when that field's
 * error flag is set. Phone input goes through formatPhoneNumber before it is stored.
 */
package kz.torvelia.core.main_utils.partners

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kz.torvelia.core.main_utils.partners.components.OdoTextField
import androidx.compose.material3.Text
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.employees.employeeRoles
import kz.torvelia.core.operations.OperationBranchDto
import kz.torvelia.core.theme.OptioThemeColors

internal class EmployeeFormSectionContent(
    private val fullNameError: Boolean,
    private val phoneError: Boolean,
    private val fullNameState: MutableState<String>,
    private val phoneState: MutableState<String>
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(employeeFormSection: ColumnScope) {
        val fullName = fullNameState.value
        // remember keeps one callback lambda across recompositions, so OdoTextField always gets
        // the same function instance.
        val onFullNameChange = remember { { value: String -> fullNameState.value = value } }
        OdoTextField(
            value = fullName,
            onValueChange = onFullNameChange,
            label = "ФИО",
            isRequired = true,
            placeholder = "Например, Айдана Садыкова"
        )
        // Error flags are fixed constructor values, not checked against the current text, so a
        // message stays visible while typing until the caller builds a new instance.
        if (fullNameError) {
            EmployeeInlineError("Укажи ФИО сотрудника.")
        }
        val phone = phoneState.value
        // The phone number is stored already formatted
        val onPhoneChange = remember { { value: String -> phoneState.value = formatPhoneNumber(value) } }
        OdoTextField(
            value = phone,
            onValueChange = onPhoneChange,
            label = "Номер телефона",
            isRequired = true
        )
        if (phoneError) {
            EmployeeInlineError("Укажи корректный номер телефона.")
        }
    }
}

/*
 * Renders the role, branch and email part of an employee form as children of a caller's Column.
 * Every input reads from and writes back to MutableState holders the caller supplies, so the
 * enclosing form owns the values and recomposes when they change. The error flags are computed
 * elsewhere and only decide whether inline messages appear. The branch control switches between a
 * disabled field and a dropdown.
 */
internal class EmployeeFormAccessSectionContent(
    private val roleError: Boolean,
    private val lockBranch: Boolean,
    private val initialBranchId: String,
    private val effectiveBranchName: String,
    private val colors: OptioThemeColors,
    private val branches: List<OperationBranchDto>,
    private val branchIdState: MutableState<String>,
    private val branchNameState: MutableState<String>,
    private val branchError: Boolean,
    private val emailError: Boolean,
    private val roleState: MutableState<String>,
    private val roleExpandedState: MutableState<Boolean>,
    private val branchExpandedState: MutableState<Boolean>,
    private val emailState: MutableState<String>,
) {
    /**
     * The caller passes its ColumnScope explicitly, and with makes that scope the receiver so the
     * composables below are laid out as column children.
     */
    @Composable
    fun invoke(employeeFormSection: ColumnScope): Unit = with(employeeFormSection) {
        // Each role is paired with itself, so the stored value and the shown label are the same
        // string.
        EmployeeSelector(
            label = "Роль *",
            value = roleState.value,
            expanded = roleExpandedState.value,
            onExpandedChange = { roleExpandedState.value = it },
            options = employeeRoles.map { it to it },
            onSelect = { roleState.value = it },
        )
        if (roleError) EmployeeInlineError("Выбери роль сотрудника.")

        // The branch is locked only when both conditions hold; lockBranch = true with
        // initialBranchId = "" still shows the editable dropdown.
        if (lockBranch && initialBranchId.isNotBlank()) {
            // Branch is fixed: shown as a non-editable field
            OdoTextField(
                value = effectiveBranchName,
                onValueChange = {},
                label = "Филиал",
                placeholder = "Текущий филиал",
                enabled = false,
            )
            Text(
                text = localizedUiText(
                    ru = "Доступ сразу закрепится за текущим филиалом.",
                    kk = "Қолжетімділік бірден ағымдағы филиалға бекітіледі.",
                    en = "Access will be assigned to the current branch immediately.",
                    tr = "Erişim hemen mevcut şubeye atanacak.",
                ),
                color = colors.textSecondary,
                fontSize = 12.sp,
            )
        } else {
            // Only active branches are offered. A pick stores the id, then looks up the name in
            // the full list, storing an empty name if none matches. The shown value comes from
            // effectiveBranchName rather than branchNameState.
            EmployeeSelector(
                label = "Филиал *",
                value = effectiveBranchName,
                expanded = branchExpandedState.value,
                onExpandedChange = { branchExpandedState.value = it },
                options = branches.filter { it.isActive }.map { it.id to it.name },
                placeholder = "Выбрать филиал",
                onSelect = { selectedId ->
                    branchIdState.value = selectedId
                    branchNameState.value = branches.firstOrNull { it.id == selectedId }?.name.orEmpty()
                },
            )
        }
        // Shown under whichever branch control was rendered, including the locked one.
        if (branchError) EmployeeInlineError("Выбери филиал сотрудника.")

        // Trimming on every keystroke drops leading and trailing spaces as they are typed, so the
        // stored email never keeps them.
        OdoTextField(
            value = emailState.value,
            onValueChange = { emailState.value = it.trim() },
            label = "Email",
            placeholder = "Необязательно",
        )
        if (emailError) EmployeeInlineError("Проверь формат email.")
    }
}
