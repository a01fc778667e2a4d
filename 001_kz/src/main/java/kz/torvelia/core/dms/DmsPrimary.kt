/*
 * Serializable primary partner of a DMS partnership: its id and name.
 */
package kz.torvelia.core.dms

import kotlinx.serialization.Serializable

@Serializable
data class DmsPrimary(val id: String, val name: String)
