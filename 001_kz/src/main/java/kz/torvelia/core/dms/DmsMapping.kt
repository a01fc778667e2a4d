/*
 * Serializable record linking a manufacturer's SKU to a distributor's SKU, with an approval flag.
 */
package kz.torvelia.core.dms

import kotlinx.serialization.Serializable

@Serializable
data class DmsMapping(
    val id: String,
    val manufacturerName: String,
    val manufacturerSku: String,
    val distributorName: String,
    val distributorSku: String,
    val approved: Boolean
)
