/*
 * Private enum of five filter values, usable only within this file.
 */
package kz.torvelia.core.main_utils.inventory

internal enum class MobileInventoryFilter {
    ALL, READY, LOW, OUT, CRITICAL
}
