/*
 * An immutable latitude and longitude pair that gets value equality and copy from being a data
 * class.
 */
package kz.torvelia.core

data class GeoCoordinates(
    val latitude: Double,
    val longitude: Double,
)
