/*
 * Names the four dashboard block kinds, one per DashboardBlockData variant.
 */
package kz.torvelia.core.main_utils.components

enum class DashboardItem { Chart, Table, TaskHeader, Tasks }
