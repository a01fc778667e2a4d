/*
 * Serializable container for the list of report builder modules.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When input omits "modules", decoding yields an empty list.
 */
@Serializable
data class OperationReportBuilderCatalogDto(
    val modules: List<OperationReportBuilderModuleDto> = emptyList(),
)
