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

private class EmployeeFormSectionContent(
    private val fullNameError: Boolean,
    private val phoneError: Boolean,
    private val fullNameState: MutableState<String>,
    private val phoneState: MutableState<String>
) : @Composable ColumnScope.() -> Unit {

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
