/*
 * Tells whether a visit location request was started automatically or manually.
 */
package kz.torvelia.core.main_utils.visits

internal enum class VisitGeoRequestSource {
    Auto,
    Manual,
}
