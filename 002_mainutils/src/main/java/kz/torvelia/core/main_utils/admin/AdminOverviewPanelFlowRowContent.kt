/*
 * Lays out four summary metric cards inside a flow row for the admin overview: company count, user
 * count, active module count and total billing balance. Each card gets an icon, a localized title,
 * a value, a localized caption and an accent color, all passed positionally. The single
 * dataAvailable flag decides every card at once. When it is false, each value becomes a dash and
 * each caption becomes the same backend-data note, so missing data never shows as zeros. All
 * counts and the balance come from values supplied at construction; nothing is fetched here.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import kz.torvelia.auth.api.OrganizationDto
import kz.torvelia.core.i18n.localizedUiText
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Only organizations and users are read as lists. The active organization and module counts arrive
 * precomputed and are shown exactly as given.
 */
internal class AdminOverviewPanelFlowRowContent(
    private val dataAvailable: Boolean,
    private val organizations: List<OrganizationDto>,
    private val activeOrganizations: Int,
    private val users: List<AdminUserRow>,
    private val activeModules: Int,
) {
    @Composable
    fun invoke(
        flowRowScope: FlowRowScope,
    ) {
        // The value is the full organization count, while the caption reports the separately
        // passed active count, so 10 companies with 7 active show 10 with a caption of 7 active.
        OverviewMetricCard(
            Icons.Default.Business,
            localizedUiText("Компании", "Компаниялар", "Companies", "Şirketler"),
            if (dataAvailable) organizations.size.toString() else "—",
            if (dataAvailable) {
                localizedUiText(
                    "$activeOrganizations активных",
                    "$activeOrganizations белсенді",
                    "$activeOrganizations active",
                    "$activeOrganizations aktif"
                )
            } else {
                localizedUiText(
                    "данные backend",
                    "backend деректері",
                    "backend data",
                    "backend verileri"
                )
            },
            adminAccent()
        )
        OverviewMetricCard(
            androidx.compose.material.icons.Icons.Default.Person,
            localizedUiText("Пользователи", "Пайдаланушылар", "Users", "Kullanıcılar"),
            if (dataAvailable) users.size.toString() else "—",
            if (dataAvailable) {
                localizedUiText(
                    "учетных записей",
                    "тіркелгі",
                    "accounts",
                    "hesap"
                )
            } else {
                localizedUiText(
                    "данные backend",
                    "backend деректері",
                    "backend data",
                    "backend verileri"
                )
            },
            Color(0xFF7367F0)
        )
        // Unlike the other counts, this value is not a list size but the activeModules number
        // itself.
        OverviewMetricCard(
            Icons.Default.Layers,
            localizedUiText("Модули", "Модульдер", "Modules", "Modüller"),
            if (dataAvailable) activeModules.toString() else "—",
            if (dataAvailable) {
                localizedUiText(
                    "используются компаниями",
                    "компаниялар пайдаланады",
                    "used by companies",
                    "şirketler tarafından kullanılıyor"
                )
            } else {
                localizedUiText(
                    "данные backend",
                    "backend деректері",
                    "backend data",
                    "backend verileri"
                )
            },
            adminSuccess()
        )
        // Sums branchBillingBalanceTenge over all organizations before formatting and appending
        // the tenge sign. Two organizations holding 1500 and 2500 give 4000 to formatTenge, and an
        // empty list sums to zero.
        OverviewMetricCard(
            Icons.Default.BarChart,
            localizedUiText("Баланс", "Баланс", "Balance", "Bakiye"),
            if (dataAvailable) {
                "${formatTenge(organizations.sumOf { it.branchBillingBalanceTenge })} ₸"
            } else {
                "—"
            },
            if (dataAvailable) {
                localizedUiText(
                    "по всем филиалам",
                    "барлық филиал бойынша",
                    "across all branches",
                    "tüm şubelerde"
                )
            } else {
                localizedUiText(
                    "данные backend",
                    "backend деректері",
                    "backend data",
                    "backend verileri"
                )
            },
            Color(0xFFFFC247)
        )
    }
}

/** A metric card: icon and title in the accent colour, the value, and a caption under it. */
@Composable
private fun OverviewMetricCard(icon: ImageVector, title: String, value: String, caption: String, accent: Color) {
    Column(
        modifier = Modifier
            .width(220.dp)
            .background(adminCard(), RoundedCornerShape(12.dp))
            .border(1.dp, adminBorder(), RoundedCornerShape(12.dp))
            .padding(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = accent)
            Text(title, color = adminTextSecondary(), fontSize = 12.sp)
        }
        Text(value, color = adminTextPrimary(), fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(caption, color = adminTextMuted(), fontSize = 11.sp)
    }
}
