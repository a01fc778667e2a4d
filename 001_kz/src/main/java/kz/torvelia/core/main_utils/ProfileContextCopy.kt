/*
 * Enumerates four context kinds; being private, it is usable only within this file.
 */
package kz.torvelia.core.main_utils

private enum class ProfileContextCopy {
    Administration,
    Distribution,
    RetailOutlet,
    Manufacturing,
}
