/*
 * Serializable snapshot holding an overall status string, one signal for each of five customer
 * workflow areas, and a generation timestamp.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * The kotlinx.serialization plugin generates the serializer, so property names become the encoded
 * keys, and renaming one changes the serialized form.
 */
@Serializable
data class OperationCrmWorkflowReadinessSummaryDto(
    val status: String,
    val customerImport: OperationCrmWorkflowSignalDto,
    val customerExport: OperationCrmWorkflowSignalDto,
    val customerTimeline: OperationCrmWorkflowSignalDto,
    val customerTasks: OperationCrmWorkflowSignalDto,
    val customerReminders: OperationCrmWorkflowSignalDto,
    val generatedAt: Long
)
