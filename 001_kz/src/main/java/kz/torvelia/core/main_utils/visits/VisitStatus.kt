/*
 * Lists visit stages, each with a full title key and a mobile title key.
 */
package kz.torvelia.core.main_utils.visits

import kz.torvelia.core.i18n.OptioStringKey

/**
 * The mobile key falls back to the full title when omitted, as for Planned and Done.
 */
enum class VisitStatus(
    val titleKey: OptioStringKey,
    val mobileTitleKey: OptioStringKey = titleKey
) {
    Planned(OptioStringKey.VisitStatusPlanned),
    OnRoute(OptioStringKey.VisitStatusOnRoute, OptioStringKey.VisitStatusOnRouteShort),
    Arrived(OptioStringKey.VisitStatusArrived, OptioStringKey.VisitStatusArrivedShort),
    Skipped(OptioStringKey.VisitStatusSkipped, OptioStringKey.VisitStatusSkippedShort),
    Done(OptioStringKey.VisitStatusDone)
}
