/*
 * The signed-in session as the auth side sees it: bearer token, organization, the active branch's
 * balance, the workspace module and whether the balance may be shown.
 */
package kz.torvelia.auth.api

data class OptioAccessContext(
    val token: String,
    val organizationId: String,
    val balanceTenge: Long,
    val module: BusinessModule,
    val balanceVisible: Boolean,
)
