/*
 * JNA layout of CoreLocation's two-double coordinate struct. ByValue passes it by value in native
 * calls.
 */
package kz.torvelia.core

import com.sun.jna.Structure
import kotlin.jvm.JvmField

open class CLLocationCoordinate2D : Structure() {
    @JvmField var latitude: Double = 0.0
    @JvmField var longitude: Double = 0.0

    override fun getFieldOrder(): List<String> = listOf("latitude", "longitude")

    class ByValue : CLLocationCoordinate2D(), Structure.ByValue
}
