/*
 * Declares a single parameterless read call that returns nothing, so implementers must deliver any
 * result through side effects.
 */
package kz.torvelia.core

interface GeoCoordinateReader {
    fun read()
}
