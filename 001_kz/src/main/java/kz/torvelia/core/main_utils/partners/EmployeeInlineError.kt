/*
 * An error message shown in place under the employee form field it is about.
 */
package kz.torvelia.core.main_utils.partners

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import kz.torvelia.core.theme.optioColors

@Composable
fun EmployeeInlineError(message: String) {
    Text(text = message, color = optioColors().danger, fontSize = 12.sp)
}
