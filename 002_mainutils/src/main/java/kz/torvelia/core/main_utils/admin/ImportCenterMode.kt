/*
 * Private two-value switch between import and export modes.
 */
package kz.torvelia.core.main_utils.admin

private enum class ImportCenterMode {
    IMPORT,
    EXPORT,
}
