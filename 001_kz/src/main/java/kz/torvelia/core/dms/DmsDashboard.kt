/*
 * Serializable dashboard snapshot for one module and month, bundling partners with optional
 * buyers, region plans, summary, regions and insights.
 */
package kz.torvelia.core.dms

import kotlinx.serialization.Serializable
import kz.torvelia.core.intelligence.IntelligenceInsight

/**
 * Fields after partners have defaults, so decoded input may omit them; summary is then null.
 */
@Serializable
data class DmsDashboard(
    val module: String,
    val month: String,
    val through: String,
    val partners: List<DmsPartner>,
    val buyers: List<DmsOption> = emptyList(),
    val regionPlans: List<DmsRegionPlan> = emptyList(),
    val summary: DmsConsolidation? = null,
    val regions: List<DmsRegion> = emptyList(),
    val insights: List<IntelligenceInsight> = emptyList(),
)
