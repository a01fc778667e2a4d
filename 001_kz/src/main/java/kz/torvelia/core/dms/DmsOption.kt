/*
 * Serializable choice offered in the DMS panel (a buyer or a catalog product): its id and label.
 */
package kz.torvelia.core.dms

import kotlinx.serialization.Serializable

@Serializable
data class DmsOption(val id: String, val label: String)
