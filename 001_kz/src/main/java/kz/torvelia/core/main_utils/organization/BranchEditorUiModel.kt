/*
 * Holds what the branch editor shows: field values, the saving flag, an optional error and whether
 * it is editing.
 */
package kz.torvelia.core.main_utils.organization

/**
 * Only error is nullable; every other property always holds a value.
 */
internal data class BranchEditorUiModel(
    val name: String,
    val city: String,
    val address: String,
    val timeZoneId: String,
    val loginPolicyEnabled: Boolean,
    val loginWindowStart: String,
    val loginWindowEnd: String,
    val loginAllowedDays: List<Int>,
    val isActive: Boolean,
    val isSaving: Boolean,
    val error: String?,
    val editing: Boolean,
    val branchCode: String,
)
