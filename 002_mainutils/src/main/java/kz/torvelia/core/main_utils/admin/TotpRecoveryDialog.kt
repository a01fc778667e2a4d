/*
 * Runs a two-step TOTP recovery for one account. The first step sends a developer code, a verified
 * identity and a reason, and gets back a setup holding a new key, an otpauth URL, backup codes and
 * a recovery token. The second step sends that token with a new TOTP code and a temporary
 * password. The first overload binds an OptioAuthApi, org and user into the two suspend steps. The
 * second keeps all form state in remembered Compose state and picks its form by whether setup is
 * null. One button runs whichever step applies in a coroutine, with busy blocking input while it
 * runs.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.auth.api.TotpRecoveryBeginRequest
import kz.torvelia.auth.api.TotpRecoveryConfirmRequest
import kz.torvelia.auth.api.TotpRecoveryResultDto
import kz.torvelia.auth.api.TotpRecoverySetupDto
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.AdaptiveFormAlert

/**
 * Wraps the API calls as lambdas. They are remembered with api, org and user as keys, so the same
 * lambda instances survive recomposition and are rebuilt only when one of those three changes.
 */
@Composable
fun TotpRecoveryDialog(
    api: OptioAuthApi,
    org: String,
    user: String,
    label: String,
    onDismiss: () -> Unit,
    onComplete: () -> Unit
) = TotpRecoveryDialog(
    label = label,
    begin = remember(api, org, user) {
        { request -> api.beginTotpRecovery(org, user, request) }
    },
    confirm = remember(api, org, user) {
        { request -> api.confirmTotpRecovery(org, user, request) }
    },
    onDismiss = onDismiss,
    onComplete = onComplete
)

/**
 * Takes both steps as suspend functions returning Result, so a caller can drive the dialog without
 * an OptioAuthApi. A failed Result puts its exception message into the dialog, and a successful
 * confirm calls onComplete.
 */
@Composable
fun TotpRecoveryDialog(
    label: String,
    begin: suspend (TotpRecoveryBeginRequest) -> Result<TotpRecoverySetupDto>,
    confirm: suspend (TotpRecoveryConfirmRequest) -> Result<TotpRecoveryResultDto>,
    onDismiss: () -> Unit,
    onComplete: () -> Unit
) {
    // The scope belongs to this composition, so a request still running when the dialog leaves
    // composition is cancelled with it.
    val scope = rememberCoroutineScope()
    // Null means the prepare step. A successful begin sets it, which switches the content and the
    // button to the confirm step. Nothing in this function sets it back to null.
    val setupState = remember { mutableStateOf<TotpRecoverySetupDto?>(null) }
    var setup by setupState
    var developerCode by remember { mutableStateOf("") }
    var identity by remember { mutableStateOf("") }
    var reason by remember { mutableStateOf("") }
    var identityVerified by remember { mutableStateOf(false) }
    var code by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var repeatPassword by remember { mutableStateOf("") }
    var saved by remember { mutableStateOf(false) }
    // Set true at the start of each submit and false after the step's Result is handled. While
    // true, it disables every field, checkbox, Cancel and outside dismissal.
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    // Holds the last failure message, or the message returned by a successful confirm. It is
    // cleared at the start of every submit.
    var message by remember { mutableStateOf<String?>(null) }

    AdaptiveFormAlert(
        // The dialog cannot be dismissed while a request is running.
        { if (!busy) onDismiss() },
        busy,
        { Text("TOTP recovery") },
        {
            // Caps the height at 560dp and scrolls, because the confirm step stacks the key, URL,
            // backup codes, three fields and notes.
            Column(
                Modifier
                    .heightIn(max = 560.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Text(label)
                Text(
                    localizedUiText(
                        ru = "Только разработчик после личной проверки владельца аккаунта. Обычный сброс пароля не отключает TOTP.",
                        kk = "Тек әзірлеуші аккаунт иесін жеке тексергеннен кейін орындайды. Қалыпты құпиясөзді қалпына келтіру TOTP-ты өшірмейді.",
                        en = "Developer only, after personally verifying the account owner. A normal password reset does not disable TOTP.",
                        tr = "Yalnızca geliştirici, hesap sahibini şahsen doğruladıktan sonra yapabilir. Normal parola sıfırlama TOTP'yi kapatmaz."
                    )
                )
                if (setup == null) {
                    // Input longer than 200 characters keeps only its first 200, for example when
                    // a long text is pasted.
                    OutlinedTextField(
                        identity,
                        { identity = it.take(200) },
                        Modifier.fillMaxWidth(),
                        enabled = !busy,
                        label = { Text("Verified identity") }
                    )
                    // Capped at 500 characters. This text is sent as securityExemptionSummary in
                    // the begin request.
                    OutlinedTextField(
                        reason,
                        { reason = it.take(500) },
                        Modifier.fillMaxWidth(),
                        enabled = !busy,
                        label = { Text("Reason") }
                    )
                    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                        // Ticking this box is required before Prepare is enabled. Because of that,
                        // the request can always send offlineIdentityConfirmed = true.
                        Checkbox(identityVerified, { identityVerified = it }, enabled = !busy)
                        Text(
                            localizedUiText(
                                ru = "Личность владельца проверена вне приложения",
                                kk = "Иесінің жеке тұлғасы қолданбадан тыс тексерілді",
                                en = "Owner identity verified outside the app",
                                tr = "Sahibin kimliği uygulama dışında doğrulandı"
                            )
                        )
                    }
                    // Non-digits are dropped before the cut to six characters. Typing "12a34567"
                    // filters to "1234567" and is stored as "123456".
                    OutlinedTextField(
                        developerCode,
                        { developerCode = it.filter(Char::isDigit).take(6) },
                        Modifier.fillMaxWidth(),
                        enabled = !busy,
                        label = { Text("Developer code") },
                        visualTransformation = PasswordVisualTransformation()
                    )
                    Text(
                        localizedUiText(
                            ru = "Подготовка не меняет аккаунт. Код разработчика одноразовый. Если ответ потерян — дождитесь следующего кода.",
                            kk = "Дайындау аккаунтты өзгертпейді. Әзірлеуші коды бір реттік. Жауап жоғалса — келесі кодты күтіңіз.",
                            en = "Preparation does not change the account. The developer code is one-time. If the response is lost, wait for the next code.",
                            tr = "Hazırlık hesabı değiştirmez. Geliştirici kodu tek kullanımlıktır. Yanıt kaybolursa sonraki kodu bekleyin."
                        )
                    )
                } else {
                    Text(
                        localizedUiText(
                            ru = "Передайте владельцу новый ключ безопасным способом. Подтверждение заменит пароль и TOTP, завершит все сессии и отменит старые коды восстановления.",
                            kk = "Жаңа кілтті иесіне қауіпсіз жолмен беріңіз. Растау құпиясөз бен TOTP-ты ауыстырады, барлық сессияны аяқтайды және ескі қалпына келтіру кодтарын жояды.",
                            en = "Send the new key to the owner securely. Confirmation replaces the password and TOTP, ends all sessions, and revokes old recovery codes.",
                            tr = "Yeni anahtarı sahibine güvenli şekilde iletin. Onay, parola ve TOTP'yi değiştirir, tüm oturumları sonlandırır ve eski kurtarma kodlarını iptal eder."
                        )
                    )
                    // Makes the key, URL and codes selectable so they can be copied to the owner.
                    SelectionContainer {
                        // setup is a delegated property, which Kotlin cannot smart-cast, so a
                        // local copy is read instead.
                        val currentSetup = setup
                        if (currentSetup != null) {
                            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                Text(currentSetup.manualEntryKey, style = MaterialTheme.typography.titleMedium)
                                Text(currentSetup.otpAuthUrl)
                                // Shows one backup code per line.
                                Text(currentSetup.backupCodes.joinToString("\n"))
                            }
                        }
                    }
                    Text(
                        localizedUiText(
                            ru = "Запрос действует 5 минут. Ключ и коды показаны только здесь; не помещайте их в причину или журнал.",
                            kk = "Сұрау 5 минут жарамды. Кілт пен кодтар тек осында көрсетіледі; оларды себепке немесе журналға жазбаңыз.",
                            en = "The request is valid for 5 minutes. The key and codes are shown only here; never put them in the reason or log.",
                            tr = "İstek 5 dakika geçerlidir. Anahtar ve kodlar yalnızca burada gösterilir; neden veya günlüğe yazmayın."
                        )
                    )
                    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                        // This box is part of the confirm condition. Complete stays disabled until
                        // it is ticked.
                        Checkbox(saved, { saved = it }, enabled = !busy)
                        Text(
                            localizedUiText(
                                ru = "Владелец сохранил новые резервные коды",
                                kk = "Иесі жаңа резервтік кодтарды сақтады",
                                en = "Owner saved the new backup codes",
                                tr = "Sahip yeni yedek kodları kaydetti"
                            )
                        )
                    }
                    // Uses the same digit filter as the developer code. Complete needs exactly six
                    // digits here.
                    OutlinedTextField(
                        code,
                        { code = it.filter(Char::isDigit).take(6) },
                        Modifier.fillMaxWidth(),
                        enabled = !busy,
                        label = { Text("New TOTP code") },
                        visualTransformation = PasswordVisualTransformation()
                    )
                    // The password is stored exactly as typed, with no trimming, so spaces count
                    // toward the 8-character minimum.
                    OutlinedTextField(
                        password,
                        { password = it },
                        Modifier.fillMaxWidth(),
                        enabled = !busy,
                        label = { Text("Temporary password") },
                        visualTransformation = PasswordVisualTransformation()
                    )
                    OutlinedTextField(
                        repeatPassword,
                        { repeatPassword = it },
                        Modifier.fillMaxWidth(),
                        enabled = !busy,
                        label = { Text("Repeat password") },
                        visualTransformation = PasswordVisualTransformation()
                    )
                    Text(
                        localizedUiText(
                            ru = "Не менее 8 символов, включая цифру. Отмена до подтверждения оставляет прежний фактор действующим.",
                            kk = "Кемінде 8 таңба, оның ішінде сан болуы керек. Растағанға дейін бас тарту бұрынғы факторды белсенді қалдырады.",
                            en = "At least 8 characters including a digit. Cancelling before confirmation leaves the old factor active.",
                            tr = "Rakam içeren en az 8 karakter. Onaydan önce iptal edilirse eski faktör etkin kalır."
                        )
                    )
                }
                // Shown under either step, so a begin failure and a confirm result appear in the
                // same place.
                message?.let { Text(it) }
            }
        },
        {
            // The prepare step needs the checkbox ticked, non-blank identity and reason, and a
            // six-digit developer code. The confirm step needs saved ticked, a six-digit TOTP
            // code, and a password of at least 8 characters that contains a digit and matches the
            // repeat. For example, "abcdefg1" passes, while "abcdefgh" fails because it has no
            // digit.
            val canSubmit = !busy && if (setup == null) {
                identityVerified && identity.isNotBlank() && reason.isNotBlank() && developerCode.length == 6
            } else {
                saved && code.length == 6 && password.length >= 8 &&
                    password.any(Char::isDigit) && password == repeatPassword
            }
            Button(
                enabled = canSubmit,
                onClick = onClick@{
                    if (busy) return@onClick
                    busy = true
                    scope.launch {
                        message = null
                        // Reads setup once, so the step chosen here stays fixed for the whole
                        // coroutine.
                        val currentSetup = setup
                        if (currentSetup == null) {
                            // The identity flag is sent as true unconditionally, because canSubmit
                            // already required the checkbox.
                            begin(
                                TotpRecoveryBeginRequest(
                                    developerCode = developerCode,
                                    verifiedIdentity = identity,
                                    securityExemptionSummary = reason,
                                    offlineIdentityConfirmed = true
                                )
                            ).onSuccess {
                                // Storing the setup recomposes into the confirm step. The
                                // developer code, identity and reason stay in state but are not
                                // sent again.
                                setup = it
                            }.onFailure { message = it.message }
                        } else {
                            // Sends the recovery token from the setup that begin returned, and a
                            // confirmed flag of true.
                            confirm(
                                TotpRecoveryConfirmRequest(
                                    recoveryToken = currentSetup.recoveryToken,
                                    temporaryPassword = password,
                                    newTotpCode = code,
                                    confirmed = true
                                )
                            ).onSuccess {
                                // Clears both password fields after a successful confirm, and
                                // shows the result's message before handing control to the caller
                                // through onComplete.
                                password = ""
                                repeatPassword = ""
                                message = it.message
                                onComplete()
                            }.onFailure { message = it.message }
                        }
                        // Runs after both the success and the failure branch, so controls are
                        // enabled again once the Result is handled.
                        busy = false
                    }
                }
            ) {
                // The label follows the state: working while busy, prepare before a setup exists,
                // replace and end sessions after.
                TotpRecoveryButtonText(busyState, setupState)
            }
        },
        {
            // Disabled while busy, like the outside-dismiss guard, and calls onDismiss directly
            // without sending any request.
            TextButton(onClick = onDismiss, enabled = !busy) { Text("Cancel") }
        }
    )
}
