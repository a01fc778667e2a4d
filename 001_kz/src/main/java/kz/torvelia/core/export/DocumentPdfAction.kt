/*
 * Lists the four requests a PDF handler can act on.
 */
package kz.torvelia.core.export

enum class DocumentPdfAction { OPEN, SAVE, SHARE, PRINT }
