/*
 * Holds a fixed, read-only set of nine distinct brand id strings.
 */
package kz.torvelia.core.appearance

val appearanceBrandIds: Set<String> = setOf(
    "classic",
    "primary",
    "deep_blue",
    "light",
    "black",
    "gold",
    "green",
    "purple",
    "gradient",
)
