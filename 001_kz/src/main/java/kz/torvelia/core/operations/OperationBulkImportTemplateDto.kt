/*
 * Describes one bulk-import template as a serializable record: the target endpoint and method,
 * accepted file formats, required and optional columns, sample rows and a permission hint.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class OperationBulkImportTemplateDto(
    val key: String,
    val title: String,
    val entityType: String,
    val endpoint: String,
    @EncodeDefault val method: String = "POST",
    @EncodeDefault val formats: List<String> = listOf("CSV", "TSV", "XLSX"),
    val requiredColumns: List<String> = emptyList(),
    val optionalColumns: List<String> = emptyList(),
    val sampleRows: List<Map<String, String>> = emptyList(),
    val permissionHint: String = "",
)
