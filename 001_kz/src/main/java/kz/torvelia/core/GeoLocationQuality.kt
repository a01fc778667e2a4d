/*
 * Marks whether a location fix is precise or a last-known value.
 */
package kz.torvelia.core

enum class GeoLocationQuality {
    Precise,
    LastKnown,
}
