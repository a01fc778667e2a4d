/*
 * Names the two orderings a visit route can be shown in.
 */
package kz.torvelia.core.main_utils.visits

internal enum class VisitRouteOrder { Planned, Optimized }
