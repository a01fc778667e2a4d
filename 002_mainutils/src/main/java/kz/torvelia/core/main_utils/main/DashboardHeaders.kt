/*
 * The header pieces of the dashboard screen, written from their callers: the command header
 * (active preset, role, refresh and customize, live-metrics state), the preset selector, the pulse
 * card of the first widget and a section header. desktop picks the denser desktop spacing.
 */
package kz.torvelia.core.main_utils.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.theme.optioColors

@Composable
internal fun DashboardCommandHeader(
    overviewPreset: DashboardPreset,
    roleTitle: String,
    canConfigureDashboard: Boolean,
    metricsLoading: Boolean,
    metricsFailedCount: Int,
    metricsError: String?,
    onRefresh: () -> Unit,
    onConfigure: () -> Unit,
    desktop: Boolean,
) {
    val colors = optioColors()
    // The desktop layout uses tighter spacing and a 20 sp title instead of 22 sp.
    Column(verticalArrangement = Arrangement.spacedBy(if (desktop) 4.dp else 8.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Column(Modifier.weight(1f)) {
                Text(overviewPreset.localizedTitle, color = colors.textPrimary, fontSize = if (desktop) 20.sp else 22.sp, fontWeight = FontWeight.Bold)
                // Blank parts are filtered out before joining, so a missing role or subtitle
                // leaves no stray separator. If both are blank the line is empty.
                Text(listOf(roleTitle, overviewPreset.localizedSubtitle).filter { it.isNotBlank() }.joinToString(" · "), color = colors.textSecondary, fontSize = 12.sp)
            }
            // Refresh is disabled while metricsLoading is true. Customize is added only when
            // canConfigureDashboard is true.
            OutlinedButton(onClick = onRefresh, enabled = !metricsLoading) {
                Text(localizedUiText("Обновить", "Жаңарту", "Refresh", "Yenile"))
            }
            if (canConfigureDashboard) {
                OutlinedButton(onClick = onConfigure) { Text(localizedUiText("Настроить", "Баптау", "Customize", "Özelleştir")) }
            }
        }
        // The progress bar sits under the button row only while metrics are loading.
        if (metricsLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
        // A failed source leaves its widgets without data; the others still show.
        if (metricsFailedCount > 0) {
            Text(
                localizedUiText(
                    "Не загружено источников: {count}", "Жүктелмеген дереккөздер: {count}",
                    "Sources not loaded: {count}", "Yüklenemeyen kaynaklar: {count}",
                    "count" to metricsFailedCount.toString(),
                ),
                color = colors.warning, fontSize = 12.sp,
            )
        }
        // A non-null metricsError is shown in the danger colour, separately from the
        // warning-coloured count of failed sources above it.
        metricsError?.let { Text(it, color = colors.danger, fontSize = 12.sp) }
    }
}

/** All presets when the user may configure or switch the dashboard, else only the role's own. */
internal fun dashboardPresetsForUser(preset: DashboardPreset, canConfigureDashboard: Boolean, canSwitchDashboardPreset: Boolean): List<DashboardPreset> =
    if (canConfigureDashboard || canSwitchDashboardPreset) DashboardPreset.entries else listOf(preset)

@Composable
internal fun DashboardPresetSelector(
    selectedPreset: DashboardPreset,
    presets: List<DashboardPreset>,
    onSelectPreset: (DashboardPreset) -> Unit,
    desktop: Boolean,
) {
    // With fewer than two presets nothing is drawn. That is the case when dashboardPresetsForUser
    // returns only the role's own preset.
    if (presets.size < 2) return
    FlowRow(horizontalArrangement = Arrangement.spacedBy(if (desktop) 6.dp else 8.dp)) {
        // A chip shows as selected when its preset equals selectedPreset. Clicking any chip,
        // including the selected one, calls onSelectPreset.
        presets.forEach { preset ->
            FilterChip(selected = preset == selectedPreset, onClick = { onSelectPreset(preset) }, label = { Text(preset.localizedTitle) })
        }
    }
}

/** The first widget's figure in large type; an empty canvas or a missing value shows a dash. */
@Composable
internal fun DashboardPulseCard(widget: DashboardWidgetConfiguration?, snapshot: DashboardMetricSnapshot?, loading: Boolean) {
    val colors = optioColors()
    Column(
        Modifier.fillMaxWidth().background(colors.card, RoundedCornerShape(12.dp)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // With no widget, the card falls back to the generic business-pulse title.
        Text(widget?.localizedTitle() ?: localizedUiText("Пульс бизнеса", "Бизнес пульсі", "Business pulse", "İş nabzı"), color = colors.textSecondary, fontSize = 13.sp)
        // While loading, the progress bar takes the value's place. The detail line below still
        // shows if the snapshot has one.
        if (loading) LinearProgressIndicator(Modifier.fillMaxWidth())
        else Text(snapshot?.value ?: "—", color = colors.accent, fontSize = 30.sp, fontWeight = FontWeight.Bold)
        snapshot?.detail?.takeIf { it.isNotBlank() }?.let { Text(it, color = colors.textSecondary, fontSize = 12.sp) }
    }
}

@Composable
internal fun DashboardSectionHeader(title: String, subtitle: String) {
    val colors = optioColors()
    // Bottom alignment keeps the 16 sp title and the 12 sp subtitle on a shared lower edge.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, color = colors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Text(subtitle, color = colors.textMuted, fontSize = 12.sp)
    }
}
