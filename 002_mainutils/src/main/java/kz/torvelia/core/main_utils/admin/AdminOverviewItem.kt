/*
 * Renders the admin overview hero card inside a lazy list item: a header with a badge and
 * descriptive text, a localized workspace caption, and a wrapping row of four stat cards. The
 * caller passes in the organization and user lists plus precomputed active counts, and the panel
 * only formats them. When dataAvailable is false, every stat value shows a dash, but the progress
 * bars are still computed from whatever counts were passed. Two header layouts are chosen at
 * composition time by isDesktop(), and both reuse the same badge and text lambdas.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.auth.api.OrganizationDto
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.isDesktop

/**
 * Takes counts from the caller and does no filtering of its own, so activeOrganizations and
 * activeModules must already be derived by the caller. The LazyItemScope receiver means it can
 * only be called from inside a lazy list item.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun LazyItemScope.AdminHeroPanel(
    dataAvailable: Boolean,
    organizations: List<OrganizationDto>,
    activeOrganizations: Int,
    users: List<AdminUserRow>,
    activeModules: Int,
) {
    // The gradient and the border both use the same 14.dp rounded shape, so the tinted accent
    // outline follows the filled corners exactly.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                brush = Brush.linearGradient(
                    listOf(
                        adminAccent().copy(alpha = 0.13f),
                        adminCard(),
                        adminCardStrong().copy(alpha = 0.80f),
                    )
                ),
                shape = RoundedCornerShape(14.dp),
            )
            .border(1.dp, adminAccent().copy(alpha = 0.34f), RoundedCornerShape(14.dp))
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(17.dp),
    ) {
        // Shared by the desktop and compact header layouts
        val overviewIcon: @Composable () -> Unit = {
            AdminHeroBadge(Color(0xFF0E7490), Color(0xFF67E8F9))
        }
        // Typed with a ColumnScope receiver so it can be handed directly as the content of either
        // layout's weighted Column, letting AdminHeroText use column-scoped modifiers.
        val overviewCopy: @Composable ColumnScope.() -> Unit = {
            AdminHeroText()
        }
        // The desktop layout puts the caption at the right end of the single header row. The
        // compact layout moves the caption into its own full-width, end-aligned column below the
        // header. It also top-aligns the badge so it stays beside the first line when the text
        // wraps on narrow widths.
        if (isDesktop()) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(18.dp),
            ) {
                overviewIcon()
                Column(
                    modifier = Modifier.weight(1f),
                    content = overviewCopy,
                )
                // Without a weight, this column takes only its intrinsic width. The weighted text
                // column beside it absorbs the remaining space, which pushes the caption to the
                // far edge.
                Column(
                    horizontalAlignment = Alignment.End,
                ) {
                    Text(
                        text = localizedUiText(
                            ru = "Рабочее пространство разработчика",
                            kk = "Әзірлеушінің жұмыс кеңістігі",
                            en = "Developer workspace",
                            tr = "Geliştirici çalışma alanı",
                        ),
                        color = adminTextSecondary(),
                        fontSize = 11.sp,
                    )
                    Text(
                        text = "OPTIO PLATFORM",
                        color = adminTextMuted(),
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        } else {
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                overviewIcon()
                Column(
                    modifier = Modifier.weight(1f),
                    content = overviewCopy,
                )
            }
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.End,
            ) {
                Text(
                    text = localizedUiText(
                        ru = "Рабочее пространство разработчика",
                        kk = "Әзірлеушінің жұмыс кеңістігі",
                        en = "Developer workspace",
                        tr = "Geliştirici çalışma alanı",
                    ),
                    color = adminTextSecondary(),
                    fontSize = 11.sp,
                )
                Text(
                    text = "OPTIO PLATFORM",
                    color = adminTextMuted(),
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        // FlowRow wraps the four cards onto extra lines when the width is too narrow, keeping
        // 12.dp gaps both between cards and between rows.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The progress value is the count over 100, floored at 1, so an empty list still shows
            // a sliver. For example, 0 organizations gives 0.01, 37 gives 0.37, and 150 gives 1.5,
            // because no upper clamp is applied here. This card's delta text is shown even when
            // data is unavailable.
            AdminStatCard(
                label = localizedAdminString("total_partners"),
                value = if (dataAvailable) organizations.size.toString() else "—",
                delta = localizedAdminString("edit_registered"),
                progress = organizations.size.coerceAtLeast(1).toFloat() / 100f,
                icon = AdminIcons.Partners,
                accent = Color(0xFFA78BFA),
            )
            // Unlike the first card, this card's delta also falls back to a dash when data is
            // unavailable. Dividing an Int by 100f produces a Float directly, so no toFloat call
            // is needed.
            AdminStatCard(
                label = localizedUiText(
                    ru = "Активных организаций",
                    kk = "Белсенді ұйымдар",
                    en = "Active organizations",
                ),
                value = if (dataAvailable) activeOrganizations.toString() else "—",
                delta = if (dataAvailable) localizedAdminString("active_now") else "—",
                progress = activeOrganizations.coerceAtLeast(1) / 100f,
                icon = AdminIcons.Plans,
                accent = Color(0xFF38BDF8),
            )
            // The user count comes from the size of the passed list, so it counts every row given,
            // regardless of each row's state.
            AdminStatCard(
                label = localizedUiText(
                    ru = "Пользователей",
                    kk = "Пайдаланушылар",
                    en = "Users",
                ),
                value = if (dataAvailable) users.size.toString() else "—",
                delta = localizedUiText(
                    ru = "Создают операции и фиксируют финансы",
                    kk = "Операция жасап, қаржыны тіркейді",
                    en = "Create operations and finances",
                ),
                progress = users.size.coerceAtLeast(1) / 100f,
                icon = AdminIcons.Signup,
                accent = Color(0xFF22C55E),
            )
            AdminStatCard(
                label = localizedUiText(
                    ru = "Активных модулей",
                    kk = "Белсенді модульдер",
                    en = "Active modules",
                ),
                value = if (dataAvailable) activeModules.toString() else "—",
                delta = if (dataAvailable) localizedAdminString("active_now") else "—",
                progress = activeModules.coerceAtLeast(1) / 100f,
                icon = AdminIcons.Settings,
                accent = Color(0xFFF59E0B),
            )
        }
    }
}

/**
 * Maps a small set of fixed keys to localized labels. Any key not listed is returned unchanged, so
 * a mistyped key shows up as the raw key text instead of failing.
 */
@Composable
private fun localizedAdminString(key: String): String =
    when (key) {
        "total_partners" -> localizedUiText(ru = "Всего ИП", kk = "Барлық ИП", en = "Total IE")
        "edit_registered" -> localizedUiText(ru = "Зарегистрировано", kk = "Тіркелген", en = "Registered")
        "active_now" -> localizedUiText(ru = "Активны сейчас", kk = "Қазір белсенді", en = "Active now")
        else -> key
    }
