/*
 * Serializable record pairing an id with an optional code.
 */
package kz.torvelia.core.dms

import kotlinx.serialization.Serializable

/**
 * Because code defaults to null, serialized input may omit it.
 */
@Serializable
data class DmsMutation(val id: String, val code: String? = null)
