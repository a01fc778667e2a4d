/*
 * Summarizes a route's point counts by status along with its cache counts, and derives from them
 * whether offline data exists and which localized message to show.
 */
package kz.torvelia.core.main_utils.visits

private data class VisitRouteTimingSummary(
    val plannedPoints: Int,
    val donePoints: Int,
    val skippedPoints: Int,
    val activePoints: Int,
    val overduePoints: Int,
    val cachedVisits: Int,
    val cachedRoutes: Int,
    val offlineReadyPoints: Int
) {
    /**
     * True when any one of the three cache counts is positive; for example 0 visits, 0 routes and
     * 2 offline points still counts as ready.
     */
    val cacheReady: Boolean
        get() = cachedVisits > 0 || cachedRoutes > 0 || offlineReadyPoints > 0

    val cacheText: String
        get() = if (cacheReady) {
            // Passes each count as a string paired with the placeholder name used in every
            // language's template.
            visitText(
                ru = "Кеш маршрута готов: {visits} визитов · {routes} маршрутов · {offline} offline-точек",
                kk = "Маршрут кеші дайын: {visits} сапар · {routes} маршрут · {offline} offline-нүкте",
                en = "Route cache is ready: {visits} visits · {routes} routes · {offline} offline points",
                tr = "Rota önbelleği hazır: {visits} ziyaret · {routes} rota · {offline} çevrimdışı nokta",
                "visits" to cachedVisits.toString(),
                "routes" to cachedRoutes.toString(),
                "offline" to offlineReadyPoints.toString()
            )
        } else {
            // The empty-cache message has no placeholders, so no pairs are passed.
            visitText(
                ru = "Кеш маршрута пуст: обновите маршрут перед выездом",
                kk = "Маршрут кеші бос: жолға шығар алдында маршрутты жаңартыңыз",
                en = "Route cache is empty: refresh the route before leaving",
                tr = "Rota önbelleği boş: yola çıkmadan önce rotayı yenileyin"
            )
        }
}
