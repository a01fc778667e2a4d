package kz.torvelia.core.dms

import kotlinx.serialization.Serializable

/**
 * The three partner counts are required, while the tenge totals and attainment percent default to
 * null, so decoding may omit them.
 */
@Serializable
data class DmsConsolidation(
    val activePartners: Int,
    val reportingPartners: Int,
    val comparableRevenuePartners: Int,
    val primaryTenge: Long? = null,
    val secondaryTenge: Long? = null,
    val targetTenge: Long? = null,
    val attainmentPercent: Double? = null,
)
