/*
 * Holds a named template as parallel-looking rows and values string lists, visible only within
 * this file.
 */
package kz.torvelia.core.main_utils.reports

private data class ReferenceTemplateSpec(
    val name: String,
    val rows: List<String>,
    val values: List<String>
)
