/*
 * Renders the body of an admin dialog that sets a temporary password for one user: an explanatory
 * panel, password and confirmation fields with show/hide toggles, an audit-reason field, an error
 * line and Cancel/Reset buttons. All state is hoisted, so the caller owns every MutableState and
 * also supplies passwordsMatch and canSubmit, which means validation is decided outside this
 * function. Editing any field clears errorState. Submitting launches a coroutine in the caller's
 * scope that calls api.resetUserPassword, then either passes the returned message to onCompleted
 * or shows the exception text, and always clears runningState at the end.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.core.i18n.localizedUiText

/** Content of the reset-password dialog card. */
@Composable
internal fun ColumnScope.ResetUserPasswordDialogContent(
    passwordState: MutableState<String>,
    errorState: MutableState<String?>,
    passwordsMatch: Boolean,
    confirmationState: MutableState<String>,
    reasonState: MutableState<String>,
    runningState: MutableState<Boolean>,
    passwordVisibleState: MutableState<Boolean>,
    confirmationVisibleState: MutableState<Boolean>,
    onDismiss: () -> Unit,
    scope: CoroutineScope,
    api: OptioAuthApi,
    row: AdminUserRow,
    onCompleted: (String) -> Unit,
    canSubmit: Boolean,
) {
    // widthIn(max = 560.dp) followed by fillMaxWidth fills narrow dialogs but stops at 560 dp on
    // wide screens.
    Column(
        modifier = Modifier.widthIn(max = 560.dp).fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The tinted panel lists what the reset does, so the admin sees the consequences before
        // typing anything.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(adminAccent().copy(alpha = 0.1f), RoundedCornerShape(9.dp))
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            // Each localizedUiText call gets the same text in Russian, Kazakh, English and
            // Turkish, in that order.
            Text(
                text = localizedUiText("Что произойдёт", "Не болады", "What will happen", "Ne olacak"),
                color = adminTextPrimary(),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = localizedUiText(
                    "1. Будет установлен временный пароль.",
                    "1. Уақытша құпиясөз орнатылады.",
                    "1. A temporary password will be set.",
                    "1. Geçici bir parola ayarlanacak.",
                ),
                color = adminTextSecondary(),
                fontSize = 12.sp,
            )
            Text(
                text = localizedUiText(
                    "2. Все текущие сессии пользователя завершатся.",
                    "2. Пайдаланушының барлық ағымдағы сессиясы аяқталады.",
                    "2. All current user sessions will end.",
                    "2. Kullanıcının tüm mevcut oturumları sonlandırılacak.",
                ),
                color = adminTextSecondary(),
                fontSize = 12.sp,
            )
            Text(
                text = localizedUiText(
                    "3. При следующем входе пользователь обязан задать собственный пароль.",
                    "3. Келесі кіргенде пайдаланушы өз құпиясөзін орнатуы керек.",
                    "3. The user must set a new password at the next sign-in.",
                    "3. Kullanıcı bir sonraki girişte kendi parolasını ayarlamalı.",
                ),
                color = adminTextSecondary(),
                fontSize = 12.sp,
            )
        }

        // Every onValueChange here also sets errorState to null, so a message from a failed
        // attempt disappears as soon as the admin edits any field. The field is disabled while
        // runningState is true, so its value cannot change during a request.
        OutlinedTextField(
            value = passwordState.value,
            onValueChange = {
                passwordState.value = it
                errorState.value = null
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !runningState.value,
            label = { Text("Пароль") },
            trailingIcon = {
                TextButton(
                    onClick = { passwordVisibleState.value = !passwordVisibleState.value },
                    modifier = Modifier.padding(end = 4.dp),
                ) {
                    // The button label reflects the current state and flips with each tap: it
                    // reads Hide while the password is shown and Show while it is masked.
                    Text(
                        text = if (passwordVisibleState.value) localizedUiText("Скрыть", "Жасыру", "Hide", "Gizle") else localizedUiText("Показать", "Көрсету", "Show", "Göster"),
                        color = adminAccent(),
                        fontSize = 12.sp,
                    )
                }
            },
            supportingText = { Text("Минимум 8 символов; рекомендуются заглавная, строчная, цифра и специальный символ") },
            visualTransformation = if (passwordVisibleState.value) VisualTransformation.None else PasswordVisualTransformation(),
            singleLine = true,
        )

        // The mismatch styling only appears when the confirmation is non-blank and passwordsMatch
        // is false. For example, an empty confirmation shows the neutral hint, while password
        // "abcd1234" with confirmation "abcd" shows "Пароли не совпадают" in error colour,
        // provided the caller computed passwordsMatch as false for that pair.
        OutlinedTextField(
            value = confirmationState.value,
            onValueChange = {
                confirmationState.value = it
                errorState.value = null
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !runningState.value,
            label = { Text("Подтверждение") },
            trailingIcon = {
                TextButton(
                    onClick = { confirmationVisibleState.value = !confirmationVisibleState.value },
                    modifier = Modifier.padding(end = 4.dp),
                ) {
                    Text(
                        text = if (confirmationVisibleState.value) localizedUiText("Скрыть", "Жасыру", "Hide", "Gizle") else localizedUiText("Показать", "Көрсету", "Show", "Göster"),
                        color = adminAccent(),
                        fontSize = 12.sp,
                    )
                }
            },
            supportingText = {
                val text = if (confirmationState.value.isBlank() || passwordsMatch) {
                    "Завершит все активные сессии и установит новый пароль"
                } else {
                    "Пароли не совпадают"
                }
                Text(text)
            },
            isError = !confirmationState.value.isBlank() && !passwordsMatch,
            visualTransformation = if (confirmationVisibleState.value) VisualTransformation.None else PasswordVisualTransformation(),
            singleLine = true,
        )

        // The reason field is multi-line with at least two visible lines, unlike the single-line
        // password fields. Its value is trimmed only at submit time.
        OutlinedTextField(
            value = reasonState.value,
            onValueChange = {
                reasonState.value = it
                errorState.value = null
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !runningState.value,
            label = { Text("Причина сброса для аудита") },
            placeholder = { Text("Например: обращение сотрудника, подозрительный вход") },
            minLines = 2,
        )

        // This line renders only while errorState is non-null. It holds whatever message the
        // caught exception carried, so an exception without a message leaves no visible text.
        errorState.value?.let {
            Text(it, color = adminDanger(), fontSize = 12.sp)
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
        ) {
            // Cancel is disabled while a request runs, so the dialog cannot be dismissed mid-reset
            // through this button.
            TextButton(
                onClick = onDismiss,
                enabled = !runningState.value,
            ) {
                Text(localizedUiText("Отмена", "Бас тарту", "Cancel", "İptal"))
            }
            // Whether this button is enabled depends only on the caller's canSubmit; this function
            // does no validation of its own.
            Button(
                onClick = onClick@{
                    // runningState is set before the network call so that the fields and Cancel
                    // become disabled and the label changes while the request is in flight; a
                    // second tap before the button is redrawn disabled is ignored.
                    if (runningState.value) return@onClick
                    runningState.value = true
                    scope.launch {
                        // A message from a previous attempt is cleared before the new attempt
                        // starts.
                        errorState.value = null
                        try {
                            // The password is sent exactly as typed, while the reason is trimmed.
                            // For example, "  login issue " is sent as "login issue". The request
                            // targets row.id of the selected user.
                            val message = api.resetUserPassword(row.user.id, passwordState.value, reasonState.value.trim())
                            // onCompleted runs only after a successful call and receives the
                            // message returned by the API.
                            onCompleted(message)
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            // Any other exception thrown by the call becomes the visible error
                            // text and is not rethrown.
                            errorState.value = e.message
                        } finally {
                            // The finally block resets runningState on both success and failure,
                            // so the fields and Cancel are re-enabled either way.
                            runningState.value = false
                        }
                    }
                },
                enabled = canSubmit,
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = adminAccent()),
            ) {
                // The label switches to the in-progress text while runningState is true and back
                // to the action text once the finally block runs.
                Text(
                    text = if (runningState.value) {
                        localizedUiText("Сброс...", "Қалпына келтірілуде...", "Resetting...", "Sıfırlanıyor...")
                    } else {
                        localizedUiText("Сбросить пароль", "Құпиясөзді қалпына келтіру", "Reset password", "Parolayı sıfırla")
                    },
                )
            }
        }
    }
}
