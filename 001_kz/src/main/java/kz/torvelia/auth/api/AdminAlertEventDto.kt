/*
 * Serializable fired alert: the value that crossed the threshold, when it fired and when it was
 * resolved.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class AdminAlertEventDto(
    val id: String,
    val status: String = "",
    val title: String = "",
    val message: String = "",
    val value: Long = 0,
    val threshold: Int = 0,
    val firedAt: Long = 0,
    val resolvedAt: Long? = null,
)
