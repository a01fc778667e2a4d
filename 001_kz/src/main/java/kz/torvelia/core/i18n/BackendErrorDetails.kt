/*
 * A backend error's code, message and status, each possibly null.
 */
package kz.torvelia.core.i18n

data class BackendErrorDetails(
    val code: String?,
    val message: String?,
    val statusCode: Int?,
)
