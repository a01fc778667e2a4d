/*
 * Turns a ThermalReceipt into a TSPL print job built around one raster bitmap. encode first lays
 * out every row as positioned TextLine records, measuring with font metrics and wrapping through
 * wrap, while y tracks the next free dot row. It then draws those records onto a binary image as
 * tall as the final y, packs it at one bit per dot, and wraps it in SIZE, BITMAP and PRINT
 * commands. A receipt that grows past MAX_HEIGHT yields null.
 */
package kz.torvelia.core.presentation

import java.awt.Color
import java.awt.Font
import java.awt.FontMetrics
import java.awt.Graphics2D
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream

internal object TsplReceiptRaster {
    /**
     * Height limit in dots: layout returns null once the next row plus the 28-dot bottom padding
     * would exceed it.
     */
    private const val MAX_HEIGHT = 8192
    private const val DOTS_PER_MM = 8
    private const val MARGIN = 34

    private data class TextLine(val text: String, val x: Int, val baseline: Int, val font: Font)

    fun encode(receipt: ThermalReceipt, config: PrinterConfig): ByteArray? {
        val width = config.paper.rasterDots
        val body = Font("SansSerif", Font.PLAIN, 22)
        val bold = body.deriveFont(Font.BOLD)
        val wordmark = bold.deriveFont(34f)
        /**
         * A 1x1 image is enough because this context only supplies FontMetrics, and it is disposed
         * before the real image is created.
         */
        val bounds = BufferedImage(1, 1, BufferedImage.TYPE_BYTE_BINARY).createGraphics()
        var y = 18
        val lines = mutableListOf<TextLine>()
        val contentWidth = width - MARGIN * 2
        try {
            // Places each baseline one ascent below y, then advances y by the font height plus 3
            // dots.
            fun add(text: String, font: Font, center: Boolean = false, widthLimit: Int = contentWidth) {
                val metrics = bounds.getFontMetrics(font)
                for (line in wrap(text, metrics, widthLimit)) {
                    // Centering uses widthLimit: a 508-dot limit and a 200-dot line give x = 34 +
                    // 154 = 188.
                    val x = if (center) MARGIN + (widthLimit - metrics.stringWidth(line)) / 2 else MARGIN
                    lines += TextLine(line, x, y + metrics.ascent, font)
                    y += metrics.height + 3
                }
            }

            if (config.printLogo) {
                add("EXAMPLE STORE", wordmark, center = true)
                y += 5
            }
            receipt.rows.forEach { row ->
                val font = if (row.bold) bold else body
                val metrics = bounds.getFontMetrics(font)
                val value = row.amount
                when {
                    // A blank row with no amount only adds a 12-dot gap.
                    row.text.isBlank() && value == null -> y += 12
                    value == null -> add(row.text, font, row.center)
                    else -> {
                        val valueWidth = metrics.stringWidth(value)
                        // Keeps 16 dots between label and amount; with width 576, contentWidth is
                        // 508, so an amount wider than 323 dots leaves less than a third and
                        // forces stacking.
                        val labelWidth = contentWidth - valueWidth - 16
                        // Too little room beside the amount: print label and amount on separate lines
                        if (labelWidth < contentWidth / 3) {
                            add(row.text, font)
                            add(value, font)
                        } else {
                            // Captured before add moves y, so the right-aligned amount shares the
                            // label's first wrapped line.
                            val baseline = y + metrics.ascent
                            add(row.text, font, widthLimit = labelWidth)
                            lines += TextLine(value, width - MARGIN - valueWidth, baseline, font)
                        }
                    }
                }
                if (y + 28 > MAX_HEIGHT) return null
            }
        } finally {
            bounds.dispose()
        }
        val height = y + 28
        val image = BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY)
        val draw = image.createGraphics()
        try {
            draw.color = Color.WHITE
            draw.fillRect(0, 0, width, height)
            draw.color = Color.BLACK
            lines.forEach { line ->
                draw.font = line.font
                draw.drawString(line.text, line.x, line.baseline)
            }
        } finally {
            draw.dispose()
        }

        val bytesPerRow = width / 8
        /**
         * Starts all white with bytes packed MSB first, so 576 dots fill 72 bytes per row.
         */
        val bitmap = ByteArray(bytesPerRow * height) { 0xFF.toByte() }
        for (row in 0 until height) {
            for (column in 0 until width) {
                // Black pixels clear their bit; set bits stay white
                if (image.getRGB(column, row) and 0x00FFFFFF == 0) {
                    val index = row * bytesPerRow + column / 8
                    // Column 10 maps to byte 1 of its row, where mask 0x80 ushr 2 = 0x20 is
                    // cleared.
                    bitmap[index] = (bitmap[index].toInt() and (0x80 ushr (column % 8)).inv()).toByte()
                }
            }
        }
        /**
         * Rounds up to whole millimetres: 300 dots give (300 + 7) / 8 = 38 mm.
         */
        val heightMm = (height + DOTS_PER_MM - 1) / DOTS_PER_MM
        val output = ByteArrayOutputStream()
        /**
         * BITMAP takes the width in bytes and the height in dots, and the raw bitmap follows the
         * header directly.
         */
        output.write(
            (
                "SIZE ${config.paper.mm} mm, $heightMm mm\r\n" +
                    "GAP 0 mm, 0 mm\r\nCLS\r\n" +
                    "BITMAP 0,0,$bytesPerRow,$height,0,"
            ).toByteArray(),
        )
        output.write(bitmap)
        /**
         * PRINT prints config.copies sets of one copy each.
         */
        output.write("\r\nPRINT ${config.copies},1\r\n".toByteArray())
        return output.toByteArray()
    }

    /**
     * Greedy word wrap that breaks an overlong word between code points, always keeping at least
     * one code point per line.
     */
    private fun wrap(text: String, metrics: FontMetrics, width: Int): List<String> {
        val lines = mutableListOf<String>()
        var current = ""
        text.trim().split(Regex("\\s+")).forEach { word ->
            val next = if (current.isEmpty()) word else "$current $word"
            when {
                metrics.stringWidth(next) <= width -> current = next
                else -> {
                    if (current.isNotEmpty()) lines += current
                    current = ""
                    word.codePoints().toArray().forEach { point ->
                        val cursor = current + String(Character.toChars(point))
                        if (current.isNotEmpty() && metrics.stringWidth(cursor) > width) {
                            lines += current
                            current = String(Character.toChars(point))
                        } else current = cursor
                    }
                }
            }
        }
        // Always appends the pending text, so blank input yields one empty line and add still
        // advances y.
        lines += current
        return lines
    }
}
