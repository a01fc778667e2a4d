/*
 * Private parse result: headers, keyed rows, source numbers, optional error.
 */
package kz.torvelia.core.main_utils.admin

internal data class ParsedTable(
    val headers: List<String>,
    val rows: List<Map<String, String>>,
    val sourceRowNumbers: List<Int> = emptyList(),
    val error: String? = null,
)
