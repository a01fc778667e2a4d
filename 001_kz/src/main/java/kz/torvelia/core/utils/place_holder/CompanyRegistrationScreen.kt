/*
 * The company registration screen the sign-in form opens: the BIN/IIN field, the registration form
 * prefilled by the BIN lookup once twelve digits are in, and the answer of sending the form through
 * sendEmailViaGoogleScript. Back returns to the sign-in form.
 */
package kz.torvelia.core.utils.place_holder

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.theme.optioColors
import kz.torvelia.core.utils.model.utils.simulateBinLookup
import unnamed.sendEmailViaGoogleScript

/**
 * The screen keeps two pieces of remembered state: the typed BIN/IIN and the answer of the last
 * send. Both live only as long as this screen stays in composition.
 */
@Composable
fun CompanyRegistrationScreen(onBack: () -> Unit) {
    val colors = optioColors()
    // The send runs in this composition-bound scope, so leaving the screen cancels a send that is
    // still in flight.
    val scope = rememberCoroutineScope()
    var binOrIin by remember { mutableStateOf("") }
    // Null means no answer line is shown; it becomes non-null only when a send finishes, with
    // either success or failure.
    var answer by remember { mutableStateOf<String?>(null) }
    Column(
        Modifier.fillMaxSize().background(colors.appBackground).verticalScroll(rememberScrollState()).padding(28.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(OptioStrings.t(OptioStringKey.OnboardingRegistration), color = colors.textPrimary, style = MaterialTheme.typography.headlineSmall)
        // Editing the number also clears the old answer, so a result never stands beside a
        // different number. Submit does nothing here: the lookup below is recomputed from the
        // current text on every recomposition.
        BinOrIinInputField("БИН/ИИН", binOrIin, onValueChange = { binOrIin = it; answer = null }, onSubmit = {})
        InfoPlaceHolder(simulateBinLookup(binOrIin), binOrIin) { email, onSentSuccess ->
            scope.launch {
                // runCatching routes any exception thrown by sendEmailViaGoogleScript to the
                // failure branch. On success, onSentSuccess runs before the confirmation is shown.
                // On failure, the exception's message is shown, or the localized fallback when
                // that message is null.
                answer = runCatching { sendEmailViaGoogleScript(email) }.fold(
                    { onSentSuccess(); localizedUiText("Заявка отправлена", "Өтінім жіберілді", "Request sent", "Başvuru gönderildi") },
                    { it.message ?: localizedUiText("Не удалось отправить заявку", "Өтінімді жіберу мүмкін болмады", "Could not send the request", "Başvuru gönderilemedi") },
                )
            }
        }
        // Drawn under the form and above Back, in secondary text colour.
        answer?.let { Text(it, color = colors.textSecondary) }
        OutlinedButton(onClick = onBack) { Text(localizedUiText("Назад", "Артқа", "Back", "Geri")) }
    }
}
