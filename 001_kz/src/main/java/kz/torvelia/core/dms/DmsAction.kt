/*
 * Lists the DMS actions, each paired with its path segment; default enum serialization writes the
 * constant name, not that path.
 */
package kz.torvelia.core.dms

import kotlinx.serialization.Serializable

@Serializable
enum class DmsAction(val path: String) {
    INVITE("invite"),
    ACCEPT("accept"),
    REVOKE("revoke"),
    COVERAGE("coverage"),
    SCOPES("scopes"),
    OFFER("offer"),
    WITHDRAW("withdraw"),
    MAP("map"),
    CONFIRM("confirm"),
    UNMAP("unmap"),
    PUBLISH("publish"),
    PARTNER_PLAN("partnerPlan"),
    REGION_PLAN("regionPlan"),
}
