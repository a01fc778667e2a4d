/*
 * Adds two metrics, database status and applied schema version, to an enclosing flow row, each
 * with a localized label. Values come from the readiness checks list and an optional migration
 * check supplied by the caller, and each falls back to "—".
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import kz.torvelia.auth.api.BackendReadinessCheckDto
import kz.torvelia.auth.api.BackendReadinessDto
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.theme.OptioThemeColors

@Composable
internal fun FlowRowScope.BackendReadinessChecksContent(
    currentReadiness: BackendReadinessDto,
    colors: OptioThemeColors,
    migration: BackendReadinessCheckDto?
) {
    // Each lookup takes the first check with that exact name. If neither name is present, for
    // example when checks is empty, the dash is shown.
    BackendMetric(
        localizedUiText(
            ru = "База данных",
            kk = "Дерекқор",
            en = "Database",
            tr = "Veritabanı"
        ),
        // Prefer the connectivity check, otherwise use the plain "database" check
        currentReadiness.checks.firstOrNull { it.name == "databaseConnectivity" }?.status
            ?: currentReadiness.checks.firstOrNull { it.name == "database" }?.status
            ?: "—",
        colors
    )
    // substringAfter returns the whole message when "version=" is absent, so "version=12" shows
    // "12" but "ok" shows "ok". A null migration or message shows the dash.
    BackendMetric(
        localizedUiText(
            ru = "Применённая схема",
            kk = "Қолданылған схема",
            en = "Applied schema",
            tr = "Uygulanan şema"
        ),
        // The migration message carries the schema version after "version="
        migration?.message?.substringAfter("version=") ?: "—",
        colors
    )
}
