/*
 * Carries one summary of differentiator signals as a kotlinx.serialization data class, made of an
 * overall status string, one OperationDifferentiatorSignalDto per named capability and a
 * generatedAt number. The caller must pass five signals. The other ten fall back to fixed
 * placeholders, so a caller that supplies only the first five still gets a complete object.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Each defaulted signal is built from an upper-case key, a display label and the string
 * NEEDS_DATA. Because kotlinx.serialization uses the constructor default when a key is absent,
 * input that lacks those keys still decodes. Defaults are not written on encode unless the Json
 * instance sets encodeDefaults, so a placeholder signal may be missing from the output.
 */
@Serializable
data class OperationDifferentiatorSummaryDto(
    val status: String,
    val oneCFirstOnboarding: OperationDifferentiatorSignalDto,
    val zeroTrainingUx: OperationDifferentiatorSignalDto,
    val offlineFirst: OperationDifferentiatorSignalDto,
    val ownerMobileCockpit: OperationDifferentiatorSignalDto,
    val aiBusinessAnalyst: OperationDifferentiatorSignalDto,
    val industryTemplates: OperationDifferentiatorSignalDto = OperationDifferentiatorSignalDto(
        "INDUSTRY_TEMPLATES",
        "Industry templates",
        "NEEDS_DATA",
    ),
    val onboardingScore: OperationDifferentiatorSignalDto = OperationDifferentiatorSignalDto(
        "ONBOARDING_SCORE",
        "Onboarding score",
        "NEEDS_DATA",
    ),
    val supportCockpit: OperationDifferentiatorSignalDto = OperationDifferentiatorSignalDto(
        "SUPPORT_COCKPIT",
        "Support cockpit",
        "NEEDS_DATA",
    ),
    val integrationMarketplace: OperationDifferentiatorSignalDto = OperationDifferentiatorSignalDto(
        "INTEGRATION_MARKETPLACE",
        "Integration marketplace",
        "NEEDS_DATA",
    ),
    val publicApi: OperationDifferentiatorSignalDto = OperationDifferentiatorSignalDto(
        "PUBLIC_API",
        "Public API",
        "NEEDS_DATA",
    ),
    val customReportBuilder: OperationDifferentiatorSignalDto = OperationDifferentiatorSignalDto(
        "CUSTOM_REPORT_BUILDER",
        "Custom report builder",
        "NEEDS_DATA",
    ),
    val embeddedBi: OperationDifferentiatorSignalDto = OperationDifferentiatorSignalDto(
        "EMBEDDED_BI",
        "Embedded BI",
        "NEEDS_DATA",
    ),
    val whatsappAssistant: OperationDifferentiatorSignalDto = OperationDifferentiatorSignalDto(
        "WHATSAPP_ASSISTANT",
        "WhatsApp assistant",
        "NEEDS_DATA",
    ),
    val voiceVisitInput: OperationDifferentiatorSignalDto = OperationDifferentiatorSignalDto(
        "VOICE_VISIT_INPUT",
        "Voice visit input",
        "NEEDS_DATA",
    ),
    val shelfImageRecognition: OperationDifferentiatorSignalDto = OperationDifferentiatorSignalDto(
        "SHELF_IMAGE_RECOGNITION",
        "Shelf image recognition",
        "NEEDS_DATA",
    ),
    val generatedAt: Long,
)
