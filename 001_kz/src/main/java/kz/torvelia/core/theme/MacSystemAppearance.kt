/*
 * Reads whether macOS is in dark mode by querying CoreFoundation preferences through JNA. The
 * native reader is built lazily on first use. If loading fails, darkOrNull returns null for good.
 * Each read first synchronizes the preferences and then copies AppleInterfaceStyle. A missing
 * value means light, and a string value means dark only if it equals "Dark".
 */
package kz.torvelia.core.theme

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.NativeLibrary
import com.sun.jna.Pointer

internal object MacSystemAppearance {
    /**
     * Any exception thrown during the native calls becomes null, the same result as an unreadable
     * value.
     */
    fun darkOrNull(): Boolean? = runCatching {
        reader?.read()
    }.getOrNull()

    /**
     * Failure to build the reader is cached as null and never retried.
     */
    private val reader: Reader? by lazy {
        runCatching { Reader() }.getOrNull()
    }

    private class Reader {
        private val core = NativeLibrary.getInstance("CoreFoundation")
        private val api = Native.load("CoreFoundation", CoreFoundation::class.java)
        /**
         * These globals hold CFStringRef constants, and getPointer(0) loads the reference itself.
         */
        private val any = core.getGlobalVariableAddress("kCFPreferencesAnyApplication").getPointer(0)
        private val user = core.getGlobalVariableAddress("kCFPreferencesCurrentUser").getPointer(0)
        private val host = core.getGlobalVariableAddress("kCFPreferencesAnyHost").getPointer(0)
        /**
         * Created once per reader and kept for its lifetime. They are never released.
         */
        private val key = api.CFStringCreateWithCString(null, "AppleInterfaceStyle", UTF8)
        private val expected = api.CFStringCreateWithCString(null, "Dark", UTF8)

        /** Returns null when the stored preference is not a string. */
        fun read(): Boolean? {
            // Synchronizing first lets a read pick up preference changes made since the previous
            // read.
            api.CFPreferencesSynchronize(any, user, host)
            // An absent key means light mode.
            val value = api.CFPreferencesCopyValue(key, any, user, host) ?: return false
            return try {
                if (api.CFGetTypeID(value) == api.CFStringGetTypeID()) {
                    // Zero is CoreFoundation's equal result, and options 0 makes the comparison
                    // case-sensitive.
                    api.CFStringCompare(value, expected, 0) == 0L
                } else {
                    null
                }
            } finally {
                // A Copy function hands ownership to the caller, so the value is released on every
                // path.
                api.CFRelease(value)
            }
        }
    }

    private interface CoreFoundation : Library {
        fun CFPreferencesSynchronize(applicationID: Pointer, user: Pointer, host: Pointer): Byte
        fun CFPreferencesCopyValue(
            key: Pointer,
            applicationID: Pointer,
            user: Pointer,
            host: Pointer
        ): Pointer?
        fun CFStringCreateWithCString(allocator: Pointer?, value: String, encoding: Int): Pointer
        fun CFStringCompare(first: Pointer, second: Pointer, options: Long): Long
        fun CFGetTypeID(value: Pointer): Long
        fun CFStringGetTypeID(): Long
        fun CFRelease(value: Pointer)
    }

    // kCFStringEncodingUTF8
    private const val UTF8 = 0x08000100
}
