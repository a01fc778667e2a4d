/*
 * The platform clock read as a property, the form the sync code uses for getPlatformTimeMillis.
 */
package kz.torvelia.core

val platformTimeMillis: Long
    get() = getPlatformTimeMillis()
