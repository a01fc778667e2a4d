/*
 * Renders the body of an admin dialog for setting billing rates: one company-wide rate, then a
 * card per branch account with its own rate field, inside a capped scrolling column followed by a
 * Done action. All editable state lives in MutableState holders owned by the caller. Typed rates
 * are kept as digit-only strings, and savingTarget records which save is in flight, either
 * "company" or a branch id. A non-null savingTarget disables every save button here. Each save
 * parses the text to Long, sets savingTarget, clears message, then launches the caller's suspend
 * save in scope. Nothing here sets savingTarget back to null, so the buttons stay disabled until
 * the caller's code does.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.auth.api.BranchBillingAccountDto
import kz.torvelia.core.i18n.localizedUiText

@Composable
internal fun ColumnScope.OrganizationBillingRateDialogBody(
    onDismiss: () -> Unit,
    scope: CoroutineScope,
    loading: Boolean,
    accounts: List<BranchBillingAccountDto>,
    companyRate: MutableState<String>,
    branchRates: MutableState<Map<String, String>>,
    message: MutableState<String>,
    savingTarget: MutableState<String?>,
    // Save requests launched in [scope] once the entered rate has been parsed.
    saveCompanyRate: suspend (Long) -> Unit,
    saveBranchRate: suspend (BranchBillingAccountDto, Long) -> Unit,
) {
    // The 680dp height cap plus vertical scrolling keeps long branch lists scrolling inside this
    // column. Because DialogActions sits outside the column, it stays below the list instead of
    // being pushed away.
    Column(
        modifier = Modifier
            .heightIn(max = 680.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = localizedUiText(
                "Сумма списывается один раз за сотрудника в локальный день филиала после успешного входа или смены филиала. Повторный запрос не создаёт двойное списание.",
                "Сома сәтті кіргеннен немесе филиалды ауыстырғаннан кейін филиалдың жергілікті күні ішінде әр қызметкер үшін бір рет есептен шығарылады. Қайталама сұрау қосарланған есептен шығаруды жасамайды.",
                "The amount is charged once per employee per branch-local day after a successful sign-in or branch switch. Retrying the request does not create a duplicate charge.",
                "Tutar, başarılı giriş veya şube değişikliğinden sonra şubenin yerel gününde çalışan başına bir kez tahsil edilir. İsteğin tekrarlanması mükerrer tahsilat oluşturmaz.",
            ),
            color = adminTextSecondary(),
            fontSize = 12.sp,
        )
        // Non-digits are dropped on every keystroke, so typing "1 500₸" stores "1500". Minus signs
        // and decimals can never be entered. An empty field is allowed and keeps the button
        // disabled.
        OutlinedTextField(
            value = companyRate.value,
            onValueChange = { companyRate.value = it.filter { char -> char.isDigit() } },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(localizedUiText("Тариф компании, ₸", "Компания тарифі, ₸", "Company rate, ₸", "Şirket tarifesi, ₸")) },
            singleLine = true,
        )
        // Unlike the branch buttons, this one also waits for loading to finish and needs at least
        // one account. The rate must parse as a Long, so an over-long digit string such as twenty
        // nines gives null and disables it.
        Button(
            onClick = onClick@{
                // Repeats the enabled check, so a click with unparsable text sends nothing.
                val rate = companyRate.value.toLongOrNull() ?: return@onClick
                // savingTarget is set before the launch so the next recomposition disables all
                // save buttons. This blocks a second request while the first is running.
                savingTarget.value = "company"
                // Clears any previous result text so the message area only shows the outcome of
                // this save.
                message.value = ""
                scope.launch { saveCompanyRate(rate) }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !loading && savingTarget.value == null && accounts.isNotEmpty() && companyRate.value.toLongOrNull() != null,
            shape = RoundedCornerShape(8.dp),
        ) {
            Text(localizedUiText("Применить ко всем и обновить", "Барлығына қолданып, жаңарту", "Apply to all and refresh", "Tümüne uygula ve yenile"))
        }
        Text(
            text = localizedUiText(
                "Тариф 0 отключает ежедневное списание. Баланс не меняется вручную — пополнение остаётся отдельной операцией с audit log.",
                "0 тарифі күнделікті есептен шығаруды өшіреді. Баланс қолмен өзгертілмейді — толықтыру audit log жазбасы бар бөлек операция болып қалады.",
                "A zero rate disables the daily charge. The balance is not changed manually; top-up remains a separate operation recorded in the audit log.",
                "Sıfır tarife günlük tahsilatı devre dışı bırakır. Bakiye elle değiştirilmez; yükleme audit log kaydına alınan ayrı bir işlem olarak kalır.",
            ),
            color = adminTextMuted(),
            fontSize = 11.sp,
        )

        // Shown while loading is true. The accounts list can still be empty at this point, which
        // keeps the company button disabled.
        if (loading) {
            Text(
                text = localizedUiText("Загружаем тарифы филиалов...", "Филиал тарифтері жүктелуде...", "Loading branch rates...", "Şube tarifeleri yükleniyor..."),
                color = adminTextSecondary(),
                fontSize = 12.sp,
            )
        }
        // message is written by the caller's code and hidden when blank. Each save click blanks
        // it.
        if (message.value.isNotBlank()) {
            Text(message.value, color = adminTextSecondary(), fontSize = 12.sp)
        }
        // Draws one card per account, in list order. Every card reads and writes the shared
        // branchRates map under its own branchId.
        accounts.forEach { row ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(adminCardStrong(), RoundedCornerShape(9.dp))
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(row.branchName, color = adminTextPrimary(), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // The branch time zone is shown because charging is counted per branch-local day.
                Text(
                    text = "${localizedUiText("Баланс", "Баланс", "Balance", "Bakiye")} ${formatTenge(row.balanceTenge)} ₸ · ${row.timeZoneId}",
                    color = adminTextMuted(),
                    fontSize = 11.sp,
                )
                // A branch with no entry in the map shows an empty field. Each edit assigns a new
                // map with only this branch's key replaced, which is what updates the
                // MutableState.
                OutlinedTextField(
                    value = branchRates.value[row.branchId].orEmpty(),
                    onValueChange = { value ->
                        branchRates.value = branchRates.value + (row.branchId to value.filter { char -> char.isDigit() })
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(localizedUiText("Тариф филиала, ₸", "Филиал тарифі, ₸", "Branch rate, ₸", "Şube tarifesi, ₸")) },
                    singleLine = true,
                )
                OutlinedButton(
                    onClick = onClick@{
                        // A missing entry or unparsable text ends the click without saving.
                        val rate = branchRates.value[row.branchId]?.toLongOrNull() ?: return@onClick
                        // Using the branch id as the target means only this card's label switches
                        // to the saving text, while every card's button is disabled.
                        savingTarget.value = row.branchId
                        message.value = ""
                        scope.launch { saveBranchRate(row, rate) }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = savingTarget.value == null && branchRates.value[row.branchId]?.toLongOrNull() != null,
                    shape = RoundedCornerShape(8.dp),
                ) {
                    // The label depends only on savingTarget, so it shows the saving text until
                    // the caller clears it.
                    Text(
                        if (savingTarget.value == row.branchId) {
                            localizedUiText("Сохраняем...", "Сақталуда...", "Saving...", "Kaydediliyor...")
                        } else {
                            localizedUiText("Сохранить тариф филиала", "Филиал тарифін сақтау", "Save branch rate", "Şube tarifesini kaydet")
                        },
                    )
                }
            }
        }
    }

    // Passes whether no save is in flight, with onDismiss as both of its callbacks.
    DialogActions(
        localizedUiText("Готово", "Дайын", "Done", "Bitti"),
        savingTarget.value == null,
        onDismiss,
        onDismiss,
    )
}
