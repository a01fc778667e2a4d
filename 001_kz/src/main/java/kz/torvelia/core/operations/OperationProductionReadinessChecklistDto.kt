/*
 * Carries one production readiness report: an overall status, seven areas sharing one section
 * type, follow-up actions and a generation time.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * On decoding, a missing nextActions becomes an empty list, but status, every section and
 * generatedAt must be present or decoding fails.
 */
@Serializable
data class OperationProductionReadinessChecklistDto(
    val status: String,
    val domain: OperationProductionReadinessSectionDto,
    val sslAndNetwork: OperationProductionReadinessSectionDto,
    val backend: OperationProductionReadinessSectionDto,
    val legalAndPrivacy: OperationProductionReadinessSectionDto,
    val storeReviewAssets: OperationProductionReadinessSectionDto,
    val demoAccount: OperationProductionReadinessSectionDto,
    val rolloutAndRollback: OperationProductionReadinessSectionDto,
    val nextActions: List<String> = emptyList(),
    val generatedAt: Long
)
