/*
 * JNA callback shape for a native location-update method, with a pointer to the delivered
 * locations.
 */
package kz.torvelia.core

import com.sun.jna.Callback
import com.sun.jna.Pointer

internal fun interface LocationUpdateCallback : Callback {
    fun callback(self: Pointer?, selector: Pointer?, manager: Pointer?, locations: Pointer?)
}
