/*
 * Serializable bulk import wizard catalog; only generatedAt must be supplied, while templates and
 * nextActions default to empty lists.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class OperationBulkImportWizardCatalogDto(
    @EncodeDefault val status: String = "READY",
    @EncodeDefault val maxRowsPerBatch: Int = 500,
    val templates: List<OperationBulkImportTemplateDto> = emptyList(),
    val nextActions: List<String> = emptyList(),
    val generatedAt: Long
)
