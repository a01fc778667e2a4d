/*
 * Renders the admin dashboard's platform summary as an item in a lazy list, plus one usage card
 * per business module inside a flow row. Both composables are stateless: the caller passes in
 * precomputed lists, counts and totals, and each recomposition rebuilds the text from those
 * arguments. The summary card turns each figure into a localized title and value pair, then lays
 * the pairs out as small tiles that wrap. The module cards join the module-to-organization count
 * map with the user list to get per-module figures.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.auth.api.BusinessModule
import kz.torvelia.auth.api.OrganizationDto
import kz.torvelia.core.i18n.localizedUiText
import androidx.compose.foundation.layout.width

/**
 * Needs a LazyItemScope receiver, so it can only be called from a lazy list item. Only the
 * organization and user lists are counted here; active and blocked counts, balance and module
 * counts arrive already computed.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun LazyItemScope.AdminSettingsItem(
    organizations: List<OrganizationDto>,
    activeOrganizations: Int,
    users: List<AdminUserRow>,
    moduleCounts: Map<BusinessModule, Int>,
    totalBalance: Long,
    blockedOrganizations: Int,
) {
    // Flat card with zero elevation and a fixed 12dp corner radius, tinted by the admin palette.
    Card(
        modifier = Modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = adminCard(),
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = localizedUiText(
                    ru = "Super App панель",
                    kk = "Super App панелі",
                    en = "Super App cockpit",
                    tr = "Super App paneli",
                ),
                color = adminTextPrimary(),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = localizedUiText(
                    ru = "Единая панель платформы: модули, биллинг, доступы и дистрибуция",
                    kk = "Платформаның бірыңғай панелі: модульдер, биллинг, қолжетімділік және дистрибуция",
                    en = "Unified platform console: modules, billing, access, and distribution",
                    tr = "Birleşik platform paneli: modüller, faturalama, erişim ve dağıtım",
                ),
                color = adminTextSecondary(),
                fontSize = 13.sp,
            )

            // FlowRow is still marked experimental, hence the opt-in; tiles wrap to a new line
            // when the card width runs out.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Modules shows the number of keys in moduleCounts, not a sum of its values: a map
                // of {A to 3, B to 0} shows 2. Balance is the raw Long with no grouping or
                // currency, so 1500000 shows as 1500000.
                listOf(
                    localizedUiText(
                        ru = "Организации",
                        kk = "Ұйымдар",
                        en = "Organizations",
                        tr = "Organizasyonlar",
                    ) to organizations.size.toString(),
                    localizedUiText(
                        ru = "Активные",
                        kk = "Белсенді",
                        en = "Active",
                        tr = "Aktif",
                    ) to activeOrganizations.toString(),
                    localizedUiText(
                        ru = "Пользователи",
                        kk = "Пайдаланушылар",
                        en = "Users",
                        tr = "Kullanıcılar",
                    ) to users.size.toString(),
                    localizedUiText(
                        ru = "Модули",
                        kk = "Модульдер",
                        en = "Modules",
                        tr = "Modüller",
                    ) to moduleCounts.size.toString(),
                    localizedUiText(
                        ru = "Баланс",
                        kk = "Баланс",
                        en = "Balance",
                        tr = "Bakiye",
                    ) to totalBalance.toString(),
                    localizedUiText(
                        ru = "Заблокированы",
                        kk = "Бұғатталған",
                        en = "Blocked",
                        tr = "Engellenmiş",
                    ) to blockedOrganizations.toString(),
                ).forEach { (title, value) ->
                    Column {
                        // Each tile stacks the bold value above its smaller grey title.
                        Text(
                            text = value,
                            color = adminTextPrimary(),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Text(
                            text = title,
                            color = adminTextSecondary(),
                            fontSize = 12.sp,
                        )
                    }
                }
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.ModuleUsageCards(
    moduleCounts: Map<BusinessModule, Int>,
    users: List<AdminUserRow>,
) {
    // Walks every BusinessModule entry instead of the map's keys, so a module missing from
    // moduleCounts still gets a card, with organizations defaulting to 0. Each module scans the
    // whole user list once, so the work grows with the number of modules times the number of
    // users.
    BusinessModule.entries.forEach { module ->
        val moduleOrganizations = moduleCounts[module] ?: 0
        // Users whose organization belongs to this module
        val moduleUsers = users.count { it.organization.module == module }
        // Cards are emitted in the declaration order of BusinessModule, directly into the caller's
        // FlowRow.
        ModuleUsageCard(
            module = module,
            organizationCount = moduleOrganizations,
            userCount = moduleUsers,
        )
    }
}

/** One module's card: its title, how many organizations work in it and how many users they have. */
@Composable
private fun ModuleUsageCard(module: BusinessModule, organizationCount: Int, userCount: Int) {
    Card(
        modifier = Modifier.width(240.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = adminCard()),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(module.title, color = adminTextPrimary(), fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(
                localizedUiText(
                    ru = "Организаций: {organizations} · пользователей: {users}",
                    kk = "Ұйымдар: {organizations} · пайдаланушылар: {users}",
                    en = "Organizations: {organizations} · users: {users}",
                    tr = "Organizasyonlar: {organizations} · kullanıcılar: {users}",
                    "organizations" to organizationCount.toString(),
                    "users" to userCount.toString(),
                ),
                color = adminTextSecondary(),
                fontSize = 12.sp,
            )
        }
    }
}
