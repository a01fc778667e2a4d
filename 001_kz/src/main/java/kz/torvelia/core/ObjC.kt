/*
 * Wraps the Objective-C runtime for JNA. Each send helper builds an argument array of the
 * receiver, the registered selector and any extra arguments, then calls objc_msgSend with the
 * return type the caller expects. createLocationDelegateClass builds an NSObject subclass at
 * runtime whose methods point at JNA callbacks. isLocationAuthorized queries CLLocationManager's
 * class-level status afresh on every call.
 */
package kz.torvelia.core

import com.sun.jna.CallbackReference
import com.sun.jna.Function
import com.sun.jna.Native
import com.sun.jna.NativeLibrary
import com.sun.jna.Pointer

internal object ObjC {
    private val library = Native.load("objc", ObjCLibrary::class.java)
    /**
     * objc_msgSend is held as a raw Function so that each helper can choose its own return type
     * when invoking it.
     */
    private val msgSend: Function = NativeLibrary.getInstance("objc").getFunction("objc_msgSend")

    fun getClass(name: String): Pointer? = library.objc_getClass(name)

    fun sendPointer(receiver: Pointer, selector: String): Pointer? =
        msgSend.invokePointer(arrayOf(receiver, selector(selector)))

    fun sendVoid(receiver: Pointer, selector: String, vararg args: Any) {
        msgSend.invokeVoid(arrayOf<Any>(receiver, selector(selector), *args))
    }

    /**
     * Any non-zero int result counts as true.
     */
    fun sendBoolean(receiver: Pointer, selector: String): Boolean =
        msgSend.invokeInt(arrayOf(receiver, selector(selector))) != 0

    fun sendInt(receiver: Pointer, selector: String): Int =
        msgSend.invokeInt(arrayOf(receiver, selector(selector)))

    fun sendDouble(receiver: Pointer, selector: String): Double =
        msgSend.invokeDouble(arrayOf(receiver, selector(selector)))

    /**
     * Returns null when the struct result does not come back as CLLocationCoordinate2D.ByValue.
     */
    fun sendCoordinate(receiver: Pointer, selector: String): GeoCoordinates? {
        val coordinate = msgSend.invoke(
            CLLocationCoordinate2D.ByValue::class.java,
            arrayOf(receiver, selector(selector))
        ) as? CLLocationCoordinate2D.ByValue ?: return null
        return GeoCoordinates(coordinate.latitude, coordinate.longitude)
    }

    fun isLocationAuthorized(): Boolean {
        val managerClass = getClass("CLLocationManager") ?: return false
        val status = sendInt(managerClass, "authorizationStatus")
        // statuses 3 and above are the authorized ones
        return status >= 3
    }

    fun createLocationDelegateClass(
        className: String,
        updateCallback: LocationUpdateCallback,
        failureCallback: LocationFailureCallback,
        authorizationCallback: LocationAuthorizationCallback,
        legacyAuthorizationCallback: LocationLegacyAuthorizationCallback
    ): Pointer {
        // A class already registered under this name is returned as it is, without adding methods
        // again, so repeated calls never register the class twice.
        getClass(className)?.let { return it }

        val superclass = getClass("NSObject") ?: error("NSObject class is unavailable")
        // Zero extra bytes means instances carry no storage beyond that of NSObject.
        val delegateClass = library.objc_allocateClassPair(superclass, className, 0) ?: error("Unable to allocate $className")

        // The type string "v@:@@" declares a void return, then self, _cmd and two object
        // arguments.
        library.class_addMethod(
            delegateClass,
            selector("locationManager:didUpdateLocations:"),
            CallbackReference.getFunctionPointer(updateCallback),
            "v@:@@"
        )
        library.class_addMethod(
            delegateClass,
            selector("locationManager:didFailWithError:"),
            CallbackReference.getFunctionPointer(failureCallback),
            "v@:@@"
        )
        library.class_addMethod(
            delegateClass,
            selector("locationManagerDidChangeAuthorization:"),
            CallbackReference.getFunctionPointer(authorizationCallback),
            "v@:@"
        )
        // Here the last argument is an int, the authorization status.
        library.class_addMethod(
            delegateClass,
            selector("locationManager:didChangeAuthorizationStatus:"),
            CallbackReference.getFunctionPointer(legacyAuthorizationCallback),
            "v@:@i"
        )
        // Must come after every class_addMethod call, because the class can only be used once it
        // is registered.
        library.objc_registerClassPair(delegateClass)
        return delegateClass
    }

    /**
     * sel_registerName returns the same selector for a given name on every call.
     */
    private fun selector(name: String): Pointer = library.sel_registerName(name)
}
