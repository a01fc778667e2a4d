/*
 * Private two-value switch between import and export modes.
 */
package kz.torvelia.core.main_utils.admin

internal enum class ImportCenterMode {
    IMPORT,
    EXPORT,
}
