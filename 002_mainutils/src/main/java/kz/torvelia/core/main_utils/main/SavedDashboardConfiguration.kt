package kz.torvelia.core.main_utils.main

/** Сохранённый пользовательский выбор дашборда: активный пресет, включённые метрики и виджеты. */
data class SavedDashboardConfiguration(
    val preset: DashboardPreset,
    val metricKeys: List<String>,
    val widgets: List<DashboardWidgetConfiguration> =
        metricKeys.mapIndexed { index, key -> DashboardWidgetConfiguration.fromMetric(key, index) },
)
