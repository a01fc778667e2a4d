/*
 * Declares the Objective-C runtime C functions that ObjC loads through JNA from the objc library,
 * each mapped to its JNA types.
 */
package kz.torvelia.core

import com.sun.jna.Library
import com.sun.jna.Pointer

internal interface ObjCLibrary : Library {
    fun objc_getClass(name: String): Pointer?
    fun sel_registerName(name: String): Pointer
    fun objc_allocateClassPair(superclass: Pointer, name: String, extraBytes: Long): Pointer?
    fun objc_registerClassPair(cls: Pointer)
    fun class_addMethod(cls: Pointer, name: Pointer, imp: Pointer, types: String): Boolean
}
