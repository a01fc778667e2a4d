/*
 * Renders the plan section header: a localized title and a subtitle counting the widgets after the
 * first.
 */
package kz.torvelia.core.main_utils.main

import androidx.compose.runtime.Composable

import kz.torvelia.core.i18n.localizedUiText

@Composable
internal fun DashboardSignalsHeader(nextActionWidgets: List<DashboardWidgetConfiguration>, ) {
    DashboardSectionHeader(
        title = localizedUiText(
            "Дальше по плану",
            "Жоспар бойынша әрі қарай",
            "Next in the plan",
            "Plandaki sonraki adımlar",
        ),
        subtitle = localizedUiText(
            "{count} сигналов",
            "{count} сигнал",
            "{count} signals",
            "{count} sinyal",
            "count" to (nextActionWidgets.size - 1).coerceAtLeast(0).toString(),
        ),
    )
}
