/*
 * Shows a picker for the kind of dashboard widget to add and reports the choice as a string.
 * ChartTypeDialog draws nothing while closed. When open, it shows a card with a localized header,
 * two ChartCategorySection groups and a Cancel button. Each section draws one outlined button per
 * DashboardWidgetKind, and a click passes that kind's title to onChartTypeSelected. The caller
 * gets the title, not the enum value. Choosing a kind never closes the dialog here, so the caller
 * must set isOpen to false itself.
 */
package kz.torvelia.core.main_utils.main.dashboard

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.main_utils.AdaptiveFormContainer
import kz.torvelia.core.main_utils.main.DashboardWidgetKind
import kz.torvelia.core.theme.optioColors

/**
 * Диалог выбора типа виджета — группы по ролям и смыслу (операции / аналитика).
 */
@Composable
fun ChartTypeDialog(
    isOpen: Boolean,
    onDismiss: () -> Unit,
    onChartTypeSelected: (chartType: String) -> Unit,
) {
    // Returning early removes the whole container from composition, so the scroll state held below
    // is dropped and the list starts at the top each time the dialog opens.
    if (!isOpen) return
    val colors = optioColors()
    // The container gets the same onDismiss that Cancel uses, so every way of closing the dialog
    // reaches the caller through one callback.
    AdaptiveFormContainer(
        onDismissRequest = onDismiss,
    ) {
        // The background is applied before the padding, so the 16dp inset lies inside the rounded
        // card rather than outside it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(
                    colors.card,
                    RoundedCornerShape(16.dp)
                )
                .padding(16.dp)
        ) {
            // Scrolling keeps both sections and the Cancel button reachable when the available
            // height is smaller than the content. spacedBy puts 16dp between every child.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Заголовок
                Text(
                    text = kz.torvelia.core.i18n.localizedUiText("Выберите тип диаграммы", "Диаграмма түрін таңдаңыз", "Choose a chart type", "Grafik türünü seçin"),
                    style = TextStyle(
                        color = colors.textPrimary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    ),
                    modifier = Modifier.padding(bottom = 8.dp)
                )

                // The callback is passed through unchanged, so the dialog adds no logic between a
                // click and the caller.
                ChartCategorySection(
                    title = kz.torvelia.core.i18n.localizedUiText("Операционные виджеты", "Операциялық виджеттер", "Operational widgets", "Operasyonel bileşenler"),
                    description = kz.torvelia.core.i18n.localizedUiText(
                        "Для владельца, оператора, ТП и экспедитора: цифры, списки и проблемы дня.",
                        "Иесі, оператор, сауда өкілі және экспедитор үшін: сандар, тізімдер және күн мәселелері.",
                        "For owners, operators, sales reps, and forwarders: figures, lists, and today's issues.",
                        "Sahip, operatör, satış temsilcisi ve sevkiyatçı için: rakamlar, listeler ve günün sorunları."
                    ),
                    buttons = listOf(
                        DashboardWidgetKind.Kpi,
                        DashboardWidgetKind.Table,
                        DashboardWidgetKind.Alerts
                    ),
                    onClick = onChartTypeSelected
                )

                // The order of this list is the order of the buttons on screen.
                ChartCategorySection(
                    title = kz.torvelia.core.i18n.localizedUiText("Аналитические графики", "Аналитикалық графиктер", "Analytical charts", "Analitik grafikler"),
                    description = kz.torvelia.core.i18n.localizedUiText(
                        "Для сравнения филиалов, сотрудников, складов и динамики продаж.",
                        "Филиалдарды, қызметкерлерді, қоймаларды және сатылым динамикасын салыстыру үшін.",
                        "For comparing branches, employees, warehouses, and sales trends.",
                        "Şube, çalışan, depo ve satış eğilimlerini karşılaştırmak için."
                    ),
                    buttons = listOf(
                        DashboardWidgetKind.Bar,
                        DashboardWidgetKind.Line,
                        DashboardWidgetKind.Donut
                    ),
                    onClick = onChartTypeSelected
                )

                // This spacer sits between two 16dp arrangement gaps, so Cancel ends up 16 + 16 +
                // 16 = 48dp below the last section.
                Spacer(Modifier.height(16.dp))

                // Кнопка "Отмена"
                Button(
                    onClick = onDismiss,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = colors.accent),
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    content = { Text(text = kz.torvelia.core.i18n.localizedUiText("Отмена", "Болдырмау", "Cancel", "İptal"), color = Color.White) }
                )
            }
        }
    }
}

/**
 * Draws one titled group of widget-kind buttons and sends the clicked kind's title to onClick.
 * With an empty list, only the title and description appear.
 */
@Composable
fun ChartCategorySection(
    title: String,
    description: String,
    buttons: List<DashboardWidgetKind>,
    onClick: (String) -> Unit,
) {
    val colors = optioColors()
    // The 8dp spacing plus the description's 4dp bottom padding leaves a 12dp gap above the
    // buttons.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = title,
            color = colors.textPrimary,
            style = TextStyle(
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
        )
        Text(
            text = description,
            style = TextStyle(
                color = colors.textSecondary,
                fontSize = 14.sp
            ),
            modifier = Modifier.padding(bottom = 4.dp)
        )
        // FlowRow wraps buttons onto new lines when the row runs out of width, with 8dp between
        // them horizontally. Each button's 4dp vertical padding gives 8dp between wrapped lines.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each lambda captures its own kind, and kind.title serves as both the label and the
            // value sent, so the text a user taps always matches what the caller receives.
            buttons.forEach { kind ->
                OutlinedButton(
                    onClick = { onClick(kind.title) },
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.padding(vertical = 4.dp),
                    border = BorderStroke(1.dp, colors.borderStrong),
                    content = {
                        Text(text = kind.title, color = colors.textPrimary)
                    }
                )
            }
        }
    }
}
