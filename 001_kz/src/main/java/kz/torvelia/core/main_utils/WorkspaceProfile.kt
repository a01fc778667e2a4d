/*
 * Bundles one workspace's display data: counts and figures kept as ready-made strings, two Compose
 * colors, and lists of branches, readiness items and recommendations.
 */
package kz.torvelia.core.main_utils

import androidx.compose.ui.graphics.Color

/**
 * Private, so visible only within this file; as a data class it gets value-based equality and copy
 * over all its properties.
 */
private data class WorkspaceProfile(
    val moduleTitle: String,
    val companyName: String,
    val summary: String,
    val turnover: String,
    val employeeCount: String,
    val teamLabel: String,
    val productCount: String,
    val assortmentLabel: String,
    val branchCount: String,
    val branchLabel: String,
    val primaryBranch: String,
    val healthLabel: String,
    val healthColor: Color,
    val accent: Color,
    val branches: List<BranchProfile>,
    val readiness: List<ReadinessItem>,
    val recommendations: List<String>
)
