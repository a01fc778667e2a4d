/*
 * Reads the current position from macOS Core Location through Objective-C messaging, and returns
 * null off macOS or when no fix arrives in time. A delegate class built at runtime routes Core
 * Location callbacks into two shared atomics. readBlocking resets those atomics, then polls them
 * alongside the manager's own location property. The manager is created, configured and torn down
 * on the AWT event thread, while the polling runs on an IO thread. A successful reading is also
 * passed to GeoCoordinateCache.
 */
package kz.torvelia.core

import com.sun.jna.Pointer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.awt.EventQueue
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

internal object MacOsCoreLocationReader {
    /**
     * Latest coordinate delivered by the delegate; because the object is a singleton this is
     * shared by every read, so each read clears it first.
     */
    private val delegateCoordinate = AtomicReference<GeoCoordinates?>()
    private val delegateFailed = AtomicBoolean(false)

    /**
     * Takes the last element of the locations array; a missing location or a negative horizontal
     * accuracy counts as no fix and leaves the stored value untouched.
     */
    private val delegateUpdateCallback = LocationUpdateCallback { _, _, _, locations ->
        val location = locations?.let { ObjC.sendPointer(it, "lastObject") }
        val accuracy = location?.let { ObjC.sendDouble(it, "horizontalAccuracy") } ?: -1.0
        if (location != null && accuracy >= 0.0) {
            delegateCoordinate.set(ObjC.sendCoordinate(location, "coordinate"))
        }
        Unit
    }

    /**
     * Only records that a failure happened; the error argument is ignored.
     */
    private val delegateFailureCallback = LocationFailureCallback { _, _, _, _ ->
        delegateFailed.set(true)
        Unit
    }

    /**
     * Once authorization is granted, the request is issued again, so a read that started before
     * the permission prompt was answered can still receive a fix.
     */
    private val delegateAuthorizationCallback = LocationAuthorizationCallback { _, _, manager ->
        if (manager != null && ObjC.isLocationAuthorized()) {
            ObjC.sendVoid(manager, "requestLocation")
            ObjC.sendVoid(manager, "startUpdatingLocation")
        }
        Unit
    }

    /**
     * Same handling for the older delegate selector; the status it passes is ignored in favour of
     * a fresh authorization query.
     */
    private val delegateLegacyAuthorizationCallback =
        LocationLegacyAuthorizationCallback { _, _, manager, _ ->
            if (manager != null && ObjC.isLocationAuthorized()) {
                ObjC.sendVoid(manager, "requestLocation")
                ObjC.sendVoid(manager, "startUpdatingLocation")
            }
            Unit
        }

    /**
     * A random suffix avoids clashing with another class of the same name in the process, since
     * createLocationDelegateClass returns any existing class with that name.
     */
    private val delegateClassName = "OptioLocationDelegate_${UUID.randomUUID().toString().replace("-", "")}"
    /**
     * Created once, on the first read that gets past the service and authorization checks.
     */
    private val delegateClass by lazy {
        ObjC.createLocationDelegateClass(
            className = delegateClassName,
            updateCallback = delegateUpdateCallback,
            failureCallback = delegateFailureCallback,
            authorizationCallback = delegateAuthorizationCallback,
            legacyAuthorizationCallback = delegateLegacyAuthorizationCallback
        )
    }

    suspend fun readCurrentLocation(): GeoCoordinates? {
        // os.name is checked first so that no native library is touched on other systems.
        if (!System.getProperty("os.name").contains("Mac", ignoreCase = true)) return null

        return withContext(Dispatchers.IO) {
            // Any exception from the native calls becomes null, and only a non-null result reaches
            // the cache.
            runCatching { readBlocking() }.getOrNull()
        }?.also(GeoCoordinateCache::save)
    }

    private fun readBlocking(): GeoCoordinates? {
        CoreLocationBridge.ensureLoaded()

        val managerClass = ObjC.getClass("CLLocationManager") ?: return null
        if (!ObjC.sendBoolean(managerClass, "locationServicesEnabled")) return null

        // 1 = restricted, 2 = denied
        when (ObjC.sendInt(managerClass, "authorizationStatus")) {
            1, 2 -> return null
        }

        // Reset before the manager exists, so a coordinate from an earlier read cannot be
        // returned.
        delegateCoordinate.set(null)
        delegateFailed.set(false)

        val delegate = ObjC.sendPointer(delegateClass, "new") ?: return null
        val locationManager = AtomicReference<Pointer?>()
        // invokeAndWait blocks until the block has run, so locationManager is already set when it
        // is read below.
        runOnUiThread {
            locationManager.set(ObjC.sendPointer(managerClass, "new"))
            val manager = locationManager.get()
            if (manager != null) {
                ObjC.sendVoid(manager, "setDelegate:", delegate)
                ObjC.sendVoid(manager, "requestWhenInUseAuthorization")
                ObjC.sendVoid(manager, "requestLocation")
                ObjC.sendVoid(manager, "startUpdatingLocation")
            }
        }

        val manager = locationManager.get() ?: return null
        try {
            // Polls every 250 ms for up to 8 seconds, which comes to at most about 32 sleeps.
            val deadline = System.currentTimeMillis() + 8_000
            var coordinates: GeoCoordinates? = null
            while (coordinates == null && System.currentTimeMillis() < deadline) {
                coordinates = delegateCoordinate.get()

                // The manager's cached location is also checked, so a fix can be found even if no
                // delegate callback fires; when valid, it overrides the delegate's value.
                val location = ObjC.sendPointer(manager, "location")
                if (location != null && ObjC.sendDouble(location, "horizontalAccuracy") >= 0.0) {
                    coordinates = ObjC.sendCoordinate(location, "coordinate")
                }

                if (coordinates == null && delegateFailed.get()) break
                if (coordinates == null) {
                    Thread.sleep(250)
                }
            }
            return coordinates
        } finally {
            // Teardown runs on the event thread even after an exception or a timeout; the delegate
            // is detached before both objects are released.
            runOnUiThread {
                ObjC.sendVoid(manager, "stopUpdatingLocation")
                ObjC.sendVoid(manager, "setDelegate:", Pointer.NULL)
                ObjC.sendVoid(manager, "release")
                ObjC.sendVoid(delegate, "release")
            }
        }
    }

    /**
     * When already on the event thread the block runs directly, because invokeAndWait throws if
     * called from that thread.
     */
    private fun runOnUiThread(block: () -> Unit) {
        if (EventQueue.isDispatchThread()) {
            block()
        } else {
            EventQueue.invokeAndWait(block)
        }
    }

}
