/*
 * Holds one serializable snapshot that bundles a company profile with its operational lists,
 * report builder data and metadata, stamped with the time it was generated.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * The generated kotlinx.serialization serializer fills any absent field that has a default with
 * that default, so only profile and generatedAt must be present in the input; a missing
 * accessVersion decodes as null and a missing activeBranchId as an empty string.
 */
@Serializable
data class OperationBootstrapDataDto(
    val profile: OperationCompanyProfileDto,
    val modules: List<OperationOrganizationModuleDto> = emptyList(),
    val counterparties: List<OperationCounterpartyDto> = emptyList(),
    val products: List<OperationProductDto> = emptyList(),
    val stockBalances: List<OperationStockBalanceDto> = emptyList(),
    val visits: List<OperationVisitDto> = emptyList(),
    val routes: List<OperationEmployeeRouteSummaryDto> = emptyList(),
    val salesOrders: List<OperationMovementDocumentDto> = emptyList(),
    val recentMovementDocuments: List<OperationMovementDocumentDto> = emptyList(),
    val promotions: List<OperationPromotionDto> = emptyList(),
    val reportBuilderCatalog: OperationReportBuilderCatalogDto = OperationReportBuilderCatalogDto(),
    val reportBuilderTemplates: List<OperationReportBuilderTemplateDto> = emptyList(),
    val generatedAt: Long,
    val accessVersion: Long? = null,
    val activeBranchId: String = "",
    val meta: OperationBootstrapMetaDto = OperationBootstrapMetaDto()
)
