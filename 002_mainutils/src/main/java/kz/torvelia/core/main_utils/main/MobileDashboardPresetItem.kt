/*
 * Shows the mobile preset selector with the current preset selected. It reports the user's choice
 * through onSelectPreset.
 */
package kz.torvelia.core.main_utils.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MobileDashboardPresetItem(
    private val preset: DashboardPreset,
    private val canConfigureDashboard: Boolean,
    private val canSwitchDashboardPreset: Boolean,
    private val onSelectPreset: (DashboardPreset) -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        DashboardPresetSelector(
            selectedPreset = preset,
            presets = dashboardPresetsForUser(preset, canConfigureDashboard, canSwitchDashboardPreset),
            onSelectPreset = onSelectPreset,
            desktop = false,
        )
    }
}
