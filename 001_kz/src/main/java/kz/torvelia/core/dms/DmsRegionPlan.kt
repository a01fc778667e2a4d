/*
 * Serializable record pairing a region string with a Long target amount.
 */
package kz.torvelia.core.dms

import kotlinx.serialization.Serializable

@Serializable
data class DmsRegionPlan(val region: String, val targetTenge: Long)
