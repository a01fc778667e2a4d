/*
 * JNA callback shape for a native authorization-change method that receives receiver, selector and
 * manager pointers.
 */
package kz.torvelia.core

import com.sun.jna.Callback
import com.sun.jna.Pointer

internal fun interface LocationAuthorizationCallback : Callback {
    fun callback(self: Pointer?, selector: Pointer?, manager: Pointer?)
}
