/*
 * Lists map services for visits with a display title; all three declare route support.
 */
package kz.torvelia.core.main_utils.visits

internal enum class VisitMapProvider(val title: String, val supportsRoutes: Boolean) {
    Google("Google", supportsRoutes = true),
    TwoGis("2ГИС", supportsRoutes = true),
    Yandex("Яндекс", supportsRoutes = true),
}
