/*
 * Renders a company registration form once a full BIN/IIN is entered, then sends its contents
 * through a caller-supplied callback. Three company fields are prefilled from the optional lookup
 * result, and three more fields are always typed by hand. All six values live in local Compose
 * state. The send button appears only when every required field is non-blank, and its click builds
 * an EmailData message.
 */
package kz.torvelia.core.utils.place_holder

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import kz.torvelia.core.getPlatform
import kz.torvelia.core.utils.model.data.CompanyInfo

import unnamed.EmailData

@Composable
fun InfoPlaceHolder(companyInfo: CompanyInfo?, binOrIin: String, modifier: Modifier = Modifier, onRegisterClick: (email: EmailData, onSentSuccess: () -> Unit) -> Unit) {
    // The form is shown only once a full 12-digit BIN/IIN has been entered
    if (binOrIin.length == 12) {
        // The initial values are read from companyInfo only on first composition, so later changes
        // to companyInfo do not reset them. The state sits inside the length check, so if the
        // BIN/IIN drops below 12 characters it leaves composition, and the fields are filled
        // afresh on re-entry.
        var director by remember { mutableStateOf(companyInfo?.director ?: "") }
        var address by remember { mutableStateOf(companyInfo?.address ?: "") }
        var name by remember { mutableStateOf(companyInfo?.name ?: "") }

        // The third argument is true exactly when no lookup result was passed.
        InfoGetCompany("Руководитель компании", director, companyInfo == null, onValueChange = { director = it })
        InfoGetCompany("Юридический адрес", address, companyInfo == null, onValueChange = { address = it })
        InfoGetCompany("Название организации", name, companyInfo == null, onValueChange = { name = it })

        var companyName by remember { mutableStateOf("") }
        var founderPhone by remember { mutableStateOf("") }
        var senderFio by remember { mutableStateOf("") }

        InfoField("Название компании", companyName, onValueChange = { companyName = it })
        InfoField("Номер телефона учредителя *", founderPhone, keyboardType = KeyboardType.Phone, onValueChange = { founderPhone = it })
        InfoField("ФИО отправителя заявки *", senderFio, onValueChange = { senderFio = it })

        // The company name is left out, so it is optional; the founder phone and sender name must
        // be non-blank. For example, a blank companyName with the other five filled still passes.
        fun isFormValid() = listOf(director, address, name, founderPhone, senderFio).all { it.isNotBlank() }

        if (isFormValid()) {
            Spacer(modifier = Modifier.height(24.dp))

            // The check ignores case, so "Desktop" and "desktop" both count.
            val isDesktop = getPlatform().name.lowercase().contains("desktop")

            val buttonModifier = if (isDesktop) {
                Modifier.width(360.dp)
            } else {
                Modifier.fillMaxWidth()
            }

            // The onSentSuccess argument is an empty lambda, so a successful send changes nothing
            // in this form.
            Button(
                modifier = buttonModifier,
                onClick = {
                    onRegisterClick(
                        EmailData(
                            "requests@company.example",
                            "Новая заявка от организации - $name",
                            """
            📥 Новая заявка с формы регистрации:
            
            🔢 БИН/ИИН: $binOrIin
            👤 Руководитель: $director
            📍 Юридический адрес: $address
            👤 Название организации: $name
            🏢 Название компании: $companyName
            📞 Номер телефона учредителя: $founderPhone
            ✍️ ФИО отправителя заявки: $senderFio
        """.trimIndent()
                        )
                    ) { }
                },
                shape = RoundedCornerShape(20.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF001EFF)
                )
            ) {
                Text("Отправить заявку на регистрацию", color = Color(0xFF00BFFF))
            }
        }
    }
}
