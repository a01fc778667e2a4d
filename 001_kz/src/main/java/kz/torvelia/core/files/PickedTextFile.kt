/*
 * Pairs a picked file's name with its full text content.
 */
package kz.torvelia.core.files

data class PickedTextFile(
    val name: String,
    val content: String,
)
