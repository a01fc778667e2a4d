/*
 * Supported thermal paper widths in millimetres, each with its raster width in dots.
 */
package kz.torvelia.core.presentation

enum class ReceiptPaper(val mm: Int, val rasterDots: Int) {
    MM58(58, 384),
    MM80(80, 576),
}
