/*
 * Enumerates two price list file formats, PDF and XLSX.
 */
package kz.torvelia.core.operations

enum class OperationPriceListFileFormat {
    PDF,
    XLSX,
}
