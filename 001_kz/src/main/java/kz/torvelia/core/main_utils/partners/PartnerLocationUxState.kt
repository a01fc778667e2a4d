/*
 * Lists the location states a partner screen can report, with no behavior attached.
 */
package kz.torvelia.core.main_utils.partners

enum class PartnerLocationUxState {
    Idle,
    NoPermission,
    NoGps,
    LastKnown,
    Precise,
}
