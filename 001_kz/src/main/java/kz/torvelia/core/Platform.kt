/*
 * Describes the running platform, exposing nothing but its name.
 */
package kz.torvelia.core

interface Platform {
    val name: String
}
