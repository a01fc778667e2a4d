/*
 * JNA callback shape for a native authorization method that gets its status as an integer
 * argument.
 */
package kz.torvelia.core

import com.sun.jna.Callback
import com.sun.jna.Pointer

internal fun interface LocationLegacyAuthorizationCallback : Callback {
    fun callback(self: Pointer?, selector: Pointer?, manager: Pointer?, status: Int)
}
