/*
 * Desktop client version and build number, fixed in code.
 */
package kz.torvelia.core

fun platformClientVersion(): String = "1.1.0"

fun platformClientBuild(): Int = 26
