/*
 * Enumerates four context kinds; being private, it is usable only within this file.
 */
package kz.torvelia.core.main_utils

internal enum class ProfileContextCopy {
    Administration,
    Distribution,
    RetailOutlet,
    Manufacturing,
}
