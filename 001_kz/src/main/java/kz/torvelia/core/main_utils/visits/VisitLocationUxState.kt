/*
 * Lists location states a visit screen can show, from missing permission to a precise fix.
 */
package kz.torvelia.core.main_utils.visits

internal enum class VisitLocationUxState {
    NoPermission,
    NoGps,
    LastKnown,
    Precise,
}
