/*
 * Builds storage keys and turns a saved dashboard configuration into tab-separated text and back,
 * a preset line then one line per widget. Decoding also reads older files and falls back to the
 * preset's metrics.
 */
@file:JvmName("DashboardConfigurationStoreKt")

package kz.torvelia.core.main_utils.main

/**
 * Null or blank parts fall back, so (null, "") gives "default:director".
 */
fun dashboardStorageKey(organizationId: String?, roleTitle: String?): String =
    "${organizationId?.ifBlank { "default" } ?: "default"}:${roleTitle?.ifBlank { "director" } ?: "director"}"

fun encodeDashboardConfiguration(configuration: SavedDashboardConfiguration): String {
  return buildString {
    appendLine("preset\t${configuration.preset.name}")
    configuration.widgets.forEach { widget ->
      appendLine(listOf("widget", widget.id, widget.metricKey, widget.kind.name, widget.size.name, widget.widthDp, widget.heightDp, widget.title.replace('\t', ' ')).joinToString("\t"))
    }
  }.trimEnd('\n')
}

fun decodeDashboardConfiguration(raw: String): SavedDashboardConfiguration? {
  val lines = raw.lineSequence().filter { it.isNotBlank() }.toList()
  // Older files hold the bare preset name on the first line and plain metric keys after it.
  val presetName = lines.firstOrNull()?.split('\t')?.takeIf { it.firstOrNull() == "preset" }?.getOrNull(1) ?: lines.firstOrNull()?.takeIf { !it.contains('\t') } ?: return null
  // A missing preset line or an unknown preset name makes the whole decode return null.
  val preset = DashboardPreset.entries.firstOrNull { it.name == presetName } ?: return null
  val widgets = lines.mapNotNull { line ->
    val fields = line.split('\t')
    if (fields.firstOrNull() != "widget" || fields.size < 6) return@mapNotNull null
    val metric = fields[2]
    if (dashboardMetricCatalog.none { it.key == metric }) return@mapNotNull null
    // Eight or more fields put width and height at 5 and 6 and the title from 7; six or seven
    // fields start the title at 5 with both sizes 0. Unknown kinds, sizes or numbers become Kpi,
    // Medium or 0.
    val current = fields.size >= 8
    DashboardWidgetConfiguration(fields[1], metric, fields.drop(if (current) 7 else 5).joinToString(" "), DashboardWidgetKind.entries.firstOrNull { it.name == fields[3] } ?: DashboardWidgetKind.Kpi, DashboardWidgetSize.entries.firstOrNull { it.name == fields[4] } ?: DashboardWidgetSize.Medium, if (current) fields[5].toIntOrNull() ?: 0 else 0, if (current) fields[6].toIntOrNull() ?: 0 else 0)
  }
  val legacyKeys = if (widgets.isEmpty()) lines.drop(1).filter { key -> dashboardMetricCatalog.any { it.key == key } } else emptyList()
  // With no valid widgets, recognised legacy keys are used, else the preset's keys.
  val resolved = widgets.ifEmpty { (legacyKeys.ifEmpty { preset.metricKeys }).mapIndexed { index, key -> DashboardWidgetConfiguration.fromMetric(key, index) } }
  return SavedDashboardConfiguration(preset, resolved.map { it.metricKey }, resolved)
}
