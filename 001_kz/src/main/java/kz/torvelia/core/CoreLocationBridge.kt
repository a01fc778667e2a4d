/*
 * Loads the CoreLocation framework through JNA and skips later calls after a load succeeds.
 */
package kz.torvelia.core

import com.sun.jna.NativeLibrary

internal object CoreLocationBridge {
    private var loaded = false

    fun ensureLoaded() {
        if (loaded) return
        NativeLibrary.getInstance("/System/Library/Frameworks/CoreLocation.framework/CoreLocation")
        // The flag is set only after getInstance returns, so a failed load is retried on the next
        // call.
        loaded = true
    }
}
