/*
 * Declares eight fixed stop filter values, from All to PendingSync.
 */
package kz.torvelia.core.main_utils.visits

enum class RouteDayStopFilter { All, Planned, Active, Completed, Skipped, Debt, Problems, PendingSync }
