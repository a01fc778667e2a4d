/*
 * Renders the billing admin header card: a localized title and subtitle, an organization picker,
 * and a refresh button. All state is hoisted into caller-owned MutableState holders, so the card
 * only reads and writes them and holds no state of its own. Opening the picker sets
 * organizationMenuOpen, and the dropdown's dismissal clears it. A refresh press changes reloadKey,
 * which the caller can observe to reload.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.auth.api.OrganizationDto
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.theme.OptioThemeColors
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.auth.api.BillingDiagnosticsDto
import kz.torvelia.auth.api.OptioAuthApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.ui.text.style.TextOverflow

/**
 * selectedOrganization is the object shown on the button, while selectedOrganizationId is handed
 * to the menu items, so the caller must keep the two consistent.
 */
@Composable
private inline fun LazyItemScope.BillingControlCenterPanelItem(
    colors: OptioThemeColors,
    organizations: List<OrganizationDto>,
    organizationMenuOpen: MutableState<Boolean>,
    selectedOrganization: OrganizationDto,
    selectedOrganizationId: MutableState<String>,
    reloadKey: MutableIntState,
    loading: MutableState<Boolean>,
) {
    BillingPanelCard {
        Text(
            localizedUiText(
                "Центр управления billing",
                "Billing басқару орталығы",
                "Billing Control Center",
                "Billing Kontrol Merkezi",
            ),
            color = colors.textPrimary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            localizedUiText(
                "Только реальные настройки, счета и операции production backend.",
                "Тек production backend жүйесінің нақты баптаулары, шоттары және операциялары.",
                "Only actual production-backend settings, accounts, and operations.",
                "Yalnızca production backend gerçek ayarları, hesapları ve işlemleri.",
            ),
            color = colors.textSecondary,
            fontSize = 12.sp,
        )
        // The Box anchors the DropdownMenu to the picker button so the menu opens beside it.
        Box {
            // The button is disabled when organizations is empty, so the menu can never be opened
            // with nothing to choose.
            OutlinedButton(
                onClick = {
                    organizationMenuOpen.value = true
                },
                modifier = Modifier.widthIn(max = 560.dp),
                enabled = organizations.isNotEmpty(),
            ) {
                OrganizationButtonLabel(organization = selectedOrganization)
            }
            DropdownMenu(
                expanded = organizationMenuOpen.value,
                onDismissRequest = {
                    organizationMenuOpen.value = false
                },
            ) {
                OrganizationMenuItems(
                    organizations = organizations,
                    organizationMenuOpen = organizationMenuOpen,
                    selectedOrganizationId = selectedOrganizationId,
                )
            }
        }
        // Each press bumps reloadKey by one (for example 3 becomes 4); it is disabled while
        // loading is true, so repeated taps cannot stack increments during a load.
        OutlinedButton(
            onClick = { reloadKey.intValue = reloadKey.intValue + 1 },
            enabled = !loading.value,
        ) {
            RefreshButtonLabel(loading = loading)
        }
    }
}

/*
 * Renders the billing card for editing a company's daily rate and saves it for the whole
 * organization. The caller owns every MutableState passed in. dailyRate and loading are shared
 * with BillingRateBoxContent, which edits the text and triggers saveRate. The save writes a
 * localized result to message and bumps reloadKey.
 */
/**
 * Extends LazyItemScope, so it must be called inside a lazy list item, and it keeps no state of
 * its own.
 */
@Composable
private fun LazyItemScope.BillingControlCenterPanelItem(
    colors: OptioThemeColors,
    scope: CoroutineScope,
    api: OptioAuthApi,
    data: BillingDiagnosticsDto,
    dailyRate: MutableState<String>,
    loading: MutableState<Boolean>,
    message: MutableState<String>,
    reloadKey: MutableIntState,
) {
    BillingPanelCard {
        Text(
            text = localizedUiText(
                ru = "Тариф компании",
                kk = "Компания тарифі",
                en = "Company rate",
                tr = "Şirket ücreti",
            ),
            color = colors.textPrimary,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
        )
        // A rate that doesn't parse as a number is ignored.
        val saveRate: () -> Unit = remember(scope, api, data) {
            {
                // The lambda is remembered only on scope, api and data, but it still sees the
                // latest typed text because dailyRate is read when the save runs; for example
                // "1500" becomes 1500L.
                dailyRate.value.toLongOrNull()?.let { rate ->
                    scope.launch {
                        // Raised before the request so the box sharing this state sees the save in
                        // progress.
                        loading.value = true
                        // The rate applies organization-wide, and the size of the returned
                        // collection is shown as the branch count in the message.
                        api.updateOrganizationDailyRate(data.organizationId, rate)
                            .onSuccess { updated ->
                                message.value = localizedUiText(
                                    ru = "Тариф сохранён для {count} филиалов",
                                    kk = "Тариф {count} филиал үшін сақталды",
                                    en = "Rate saved for {count} branches",
                                    tr = "Ücret {count} şube için kaydedildi",
                                    "count" to updated.size.toString(),
                                )
                                // Incrementing, for example from 3 to 4, gives anything keyed on
                                // reloadKey a new value.
                                reloadKey.intValue = reloadKey.intValue + 1
                            }
                            .onFailure { throwable ->
                                message.value = throwable.message ?: localizedUiText(
                                    ru = "Не удалось сохранить тариф",
                                    kk = "Тарифті сақтау мүмкін болмады",
                                    en = "Could not save the rate",
                                    tr = "Ücret kaydedilemedi",
                                )
                            }
                        // Runs after either branch has written its message, so loading is cleared
                        // on failure too.
                        loading.value = false
                    }
                }
            }
        }

        BoxWithConstraints(Modifier.fillMaxWidth()) {
            BillingRateBoxContent(
                onSaveRate = saveRate,
                dailyRate = dailyRate,
                loading = loading,
            )
        }
        // Zero passes toLongOrNull, so a rate of 0 is saved like any other value and this hint
        // states what it does.
        Text(
            text = localizedUiText(
                ru = "Тариф 0 выключает политику монетизации компании.",
                kk = "0 тарифі компанияның монетизация саясатын өшіреді.",
                en = "A zero rate disables the company's monetization policy.",
                tr = "Sıfır ücret şirketin para kazanma politikasını kapatır.",
            ),
            color = colors.textMuted,
            fontSize = 11.sp,
        )
    }
}

@Composable
private fun OrganizationButtonLabel(organization: OrganizationDto) {
    Text("${organization.name} (${organization.inn})", maxLines = 1, overflow = TextOverflow.Ellipsis)
}

@Composable
private fun ColumnScope.OrganizationMenuItems(
    organizations: List<OrganizationDto>,
    organizationMenuOpen: MutableState<Boolean>,
    selectedOrganizationId: MutableState<String>,
) = AdminSettingsPanelCompanyMenuItems(organizations, organizationMenuOpen, selectedOrganizationId)(this)

@Composable
private fun RowScope.RefreshButtonLabel(loading: MutableState<Boolean>) {
    Text(
        if (loading.value) localizedUiText("Загрузка...", "Жүктелуде...", "Loading...", "Yükleniyor...")
        else localizedUiText("Обновить", "Жаңарту", "Refresh", "Yenile"),
    )
}

/** The rate field and its save button, disabled while a save runs. */
@Composable
private fun BoxWithConstraintsScope.BillingRateBoxContent(
    onSaveRate: () -> Unit,
    dailyRate: MutableState<String>,
    loading: MutableState<Boolean>,
) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        AdminSettingsPanelDailyChargeField(dailyRate)(this)
        Button(onClick = onSaveRate, enabled = !loading.value) {
            Text(localizedUiText("Сохранить тариф", "Тарифті сақтау", "Save rate", "Tarifeyi kaydet"))
        }
    }
}
