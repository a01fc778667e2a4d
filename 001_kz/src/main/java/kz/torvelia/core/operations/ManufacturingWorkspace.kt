package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/** Manufacturing data for a date range: warehouses, recipes, jobs and output/consumption report lines. */
@Serializable
data class ManufacturingWorkspace(
    val today: String,
    val from: String,
    val to: String,
    val canPlan: Boolean,
    val canPost: Boolean,
    val canCost: Boolean,
    val warehouses: List<ManufacturingWarehouse>,
    val recipes: List<ManufacturingRecipe>,
    val jobs: List<ManufacturingJob>,
    val jobCount: Int,
    val postedCount: Int,
    val output: List<ManufacturingReportLine>,
    val consumption: List<ManufacturingReportLine>,
)
