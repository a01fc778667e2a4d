/*
 * JNA callback shape for a native location-failure method, with an extra error pointer.
 */
package kz.torvelia.core

import com.sun.jna.Callback
import com.sun.jna.Pointer

internal fun interface LocationFailureCallback : Callback {
    fun callback(self: Pointer?, selector: Pointer?, manager: Pointer?, error: Pointer?)
}
