/*
 * Serializable record tying an entity string to an owner and a mode, all plain strings.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class ErpPolicy(
    val entity: String,
    val owner: String,
    val mode: String
)
