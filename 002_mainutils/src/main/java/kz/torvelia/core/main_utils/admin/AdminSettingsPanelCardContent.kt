/*
 * Renders the admin card section where an administrator picks an organization, edits its daily
 * billing rate, sees branch funding status and saves the rate. The class acts as a composable
 * lambda over ColumnScope. It mixes read-only values the caller has already derived
 * (selectedOrganization, dailyChargeValue, billingReady and the account counts) with MutableState
 * holders it shares with the caller. The UI writes straight into those holders: picking a company
 * sets only selectedOrganizationId, and typing sets only the raw rate text. So the label and the
 * save button react only once the caller passes matching derived values back in. Saving launches
 * saveBilling in the supplied scope and hands it the state holders it must update.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.auth.api.BranchBillingAccountDto
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.auth.api.OrganizationDto
import kz.torvelia.core.i18n.localizedUiText
import androidx.compose.foundation.layout.Row

/**
 * Plain parameters are snapshots read once per composition, while the MutableState parameters are
 * both read and written here. A write to companyMenuOpen, selectedOrganizationId, dailyCharge,
 * billingSaving or billingMessage recomposes every reader of that state, including the code that
 * created it.
 */
internal class AdminSettingsPanelCardContent(
    private val billingReady: Boolean,
    private val dailyChargeValue: Long?,
    private val selectedOrganization: OrganizationDto?,
    private val scope: CoroutineScope,
    private val api: OptioAuthApi,
    private val organizations: List<OrganizationDto>,
    private val companyMenuOpen: MutableState<Boolean>,
    private val selectedOrganizationId: MutableState<String>,
    private val dailyCharge: MutableState<String>,
    private val billingAccounts: MutableState<List<BranchBillingAccountDto>>,
    private val ratedBillingAccounts: Int,
    private val fundedBillingAccounts: Int,
    private val billingLoading: MutableState<Boolean>,
    private val billingMessage: MutableState<String>,
    private val billingSaving: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    /**
     * Draws the whole section inside one padded Column, independent of the receiving card scope.
     */
    @Composable
    override fun invoke(
        cardScope: ColumnScope,
    ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(
                        localizedUiText(
                            "Тариф компании",
                            "Компания тарифі",
                            "Company rate",
                            "Şirket tarifesi",
                        ),
                        color = adminTextPrimary(),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // Wrapping the button and DropdownMenu in one Box makes the menu open anchored
                    // to the button's position rather than elsewhere in the column.
                    Box(contentAlignment = Alignment.TopStart) {
                        // The button is disabled when the organization list is empty, so the menu
                        // can never be opened with no items to choose.
                        OutlinedButton(
                            onClick = { companyMenuOpen.value = true },
                            modifier = Modifier.widthIn(max = 520.dp),
                            enabled = organizations.isNotEmpty(),
                            shape = RoundedCornerShape(8.dp),
                        ) {
                            // This reads selectedOrganization, not selectedOrganizationId, so
                            // after a pick the label changes only when the caller supplies the
                            // matching organization. A long "name (inn)" string is cut to one line
                            // with an ellipsis within the 520 dp width cap.
                            Text(
                                selectedOrganization?.let { "${it.name} (${it.inn})" }
                                    ?: localizedUiText(
                                        "Выберите компанию",
                                        "Компания таңдаңыз",
                                        "Select a company",
                                        "Şirket seç",
                                    ),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                        // Visibility follows companyMenuOpen alone. Tapping outside or pressing
                        // back sets it to false through onDismissRequest.
                        DropdownMenu(
                            expanded = companyMenuOpen.value,
                            onDismissRequest = { companyMenuOpen.value = false },
                            modifier = Modifier.background(adminCard()),
                        ) {
                            // Selecting an item stores only the organization's id and closes the
                            // menu in the same click. Choosing the already selected company writes
                            // the same id again.
                            organizations.forEach { organization ->
                                DropdownMenuItem(
                                    text = {
                                        Column {
                                            Text(
                                                organization.name,
                                                color = adminTextPrimary(),
                                                fontWeight = FontWeight.Medium,
                                            )
                                            // This secondary line shows the organization's inn
                                            // under a fixed "ИИН/БИН" prefix, in smaller grey
                                            // text.
                                            Text(
                                                "ИИН/БИН ${organization.inn}",
                                                color = adminTextSecondary(),
                                                fontSize = 11.sp,
                                            )
                                        }
                                    },
                                    onClick = {
                                        selectedOrganizationId.value = organization.id
                                        companyMenuOpen.value = false
                                    },
                                )
                            }
                        }
                    }
                    // The field stores whatever text is typed into dailyCharge without validation.
                    // The save path uses dailyChargeValue instead, so text that yields no parsed
                    // value leaves the button disabled whatever the field shows.
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        OutlinedTextField(
                            value = dailyCharge.value,
                            onValueChange = { dailyCharge.value = it },
                            label = {
                                Text(localizedUiText("Дневная ставка", "Күндік ставка", "Daily rate", "Günlük ücret"))
                            },
                            singleLine = true,
                        )
                    }
                    // Branch statistics and the readiness warning appear only once at least one
                    // billing account has been loaded. An empty list hides the whole block.
                    if (billingAccounts.value.isNotEmpty()) {
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            // This shows rated branches over all loaded accounts. For example,
                            // ratedBillingAccounts = 3 with five accounts renders "3/5".
                            BillingPill(
                                localizedUiText("Филиалы", "Филиалдар", "Branches", "Şubeler"),
                                "$ratedBillingAccounts/${billingAccounts.value.size}",
                            )
                            // This is a bare count of funded accounts, with no total beside it.
                            BillingPill(
                                localizedUiText("Пополнены", "Толтырылды", "Funded", "Bakiye yüklü"),
                                "$fundedBillingAccounts",
                            )
                            // The Yes/No value mirrors the billingReady flag exactly as the caller
                            // computed it.
                            BillingPill(
                                localizedUiText("Готовы", "Дайын", "Ready", "Hazır"),
                                if (billingReady) localizedUiText("Да", "Иә", "Yes", "Evet")
                                else localizedUiText("Нет", "Жоқ", "No", "Hayır"),
                            )
                        }
                        // The warning explains which conditions keep billing off. It shows only
                        // while accounts exist and billingReady is false.
                        if (!billingReady) {
                            Text(
                                localizedUiText(
                                    "Списание начнется только после сохранения тарифа и пополнения каждого нужного филиала. Сотруднику также должен быть назначен активный или основной филиал.",
                                    "Есептен шығару тариф сақталып, қажетті филиалдар толықтырылғаннан кейін ғана басталады. Қызметкерге белсенді немесе негізгі филиал тағайындалуы керек.",
                                    "Billing starts only after the rate is saved and every required branch is funded. The employee must also have an active or primary branch assigned.",
                                    "Tahsilat, tarife kaydedildikten ve gerekli her şubeye bakiye yüklendikten sonra başlar. Çalışana etkin veya ana şube de atanmalıdır.",
                                ),
                                color = adminDanger(),
                                fontSize = 12.sp,
                            )
                        }
                    }
                    // The loading text takes precedence, so a leftover billingMessage is hidden
                    // until loading ends. A blank message shows nothing at all.
                    if (billingLoading.value) {
                        Text(
                            localizedUiText(
                                "Загружаем тариф...",
                                "Тариф жүктелуде...",
                                "Loading rate...",
                                "Tarife yükleniyor...",
                            ),
                            color = adminTextSecondary(),
                            fontSize = 12.sp,
                        )
                    } else if (billingMessage.value.isNotBlank()) {
                        Text(
                            billingMessage.value,
                            color = adminTextSecondary(),
                            fontSize = 12.sp,
                        )
                    }
                    // Each click first needs both a selected organization and a parsed rate, and
                    // otherwise returns without changing any state. Setting billingSaving before
                    // the launch disables the button and shows the spinner at once, which blocks a
                    // second concurrent save. Clearing billingMessage removes the previous result.
                    // Nothing in this class sets billingSaving back to false, so the button
                    // re-enables only after saveBilling, which receives that state, does so.
                    Button(
                        onClick = {
                            val organization = selectedOrganization ?: return@Button
                            val rate = dailyChargeValue ?: return@Button
                            billingSaving.value = true
                            billingMessage.value = ""
                            scope.launch {
                                // The state holders are passed rather than their current values so
                                // that saveBilling can write the accounts, message and saving flag
                                // after its suspending work finishes. Those writes recompose this
                                // section.
                                saveBilling(
                                    api = api,
                                    organization = organization,
                                    rate = rate,
                                    accounts = billingAccounts,
                                    message = billingMessage,
                                    saving = billingSaving,
                                )
                            }
                        },
                        // Saving needs loaded branch accounts and a parsed daily rate.
                        enabled = !billingLoading.value && !billingSaving.value && billingAccounts.value.isNotEmpty() && dailyChargeValue != null,
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = adminAccent()),
                    ) {
                        // While saving, a small white spinner followed by an 8 dp gap is drawn
                        // before the label.
                        if (billingSaving.value) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                strokeWidth = 2.dp,
                                color = Color.White,
                            )
                            Spacer(Modifier.width(8.dp))
                        }
                        // The label text stays the same during saving; only the spinner signals
                        // progress.
                        Text(
                            localizedUiText(
                                "Сохранить тариф",
                                "Тарифті сақтау",
                                "Save rate",
                                "Tarifeyi kaydet",
                            ),
                        )
                    }
                }
            }
}

/** A small rounded "title value" pill. */
@Composable
private fun BillingPill(title: String, value: String) {
    Row(
        modifier = Modifier.background(adminCardStrong(), RoundedCornerShape(50)).padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(title, color = adminTextSecondary(), fontSize = 12.sp)
        Text(value, color = adminTextPrimary(), fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Saves the company-wide daily rate; the branch accounts the server returns replace the shown ones,
 * and the message reports the outcome. Clears saving either way.
 */
internal suspend fun saveBilling(
    api: OptioAuthApi,
    organization: OrganizationDto,
    rate: Long,
    accounts: MutableState<List<BranchBillingAccountDto>>,
    message: MutableState<String>,
    saving: MutableState<Boolean>,
) {
    api.updateOrganizationDailyRate(organization.id, rate)
        .onSuccess { updated ->
            accounts.value = updated
            message.value = localizedUiText(
                "Тариф {rate} ₸ сохранён для {count} филиалов",
                "{rate} ₸ тарифі {count} филиал үшін сақталды",
                "Rate {rate} ₸ saved for {count} branches",
                "{rate} ₸ tarifesi {count} şube için kaydedildi",
                "rate" to formatTenge(rate),
                "count" to updated.size.toString(),
            )
        }
        .onFailure { message.value = consoleOperationErrorMessage(it) }
    saving.value = false
}
