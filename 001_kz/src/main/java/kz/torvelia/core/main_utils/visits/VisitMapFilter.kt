/*
 * Lists the filters for points on the visit map; each entry carries the string key used to show
 * its localized title.
 */
package kz.torvelia.core.main_utils.visits

import kz.torvelia.core.i18n.OptioStringKey

internal enum class VisitMapFilter(val titleKey: OptioStringKey) {
    All(OptioStringKey.MapAllPoints),
    Nearby(OptioStringKey.MapNearbyPoints),
    Planned(OptioStringKey.MapPlannedPoints),
    Overdue(OptioStringKey.MapOverduePoints),
    Done(OptioStringKey.MapDonePoints),
    MissingGeo(OptioStringKey.MapMissingGeoPoints),
}
