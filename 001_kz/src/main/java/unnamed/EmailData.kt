/*
 * Carries recipient, subject and message, serialized to JSON as the request body.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class EmailData(
    val email: String,
    val subject: String,
    val message: String
)
