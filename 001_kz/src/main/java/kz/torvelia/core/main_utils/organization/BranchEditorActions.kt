/*
 * Groups the branch editor's callbacks: one per editable field, each receiving the new value, plus
 * argument-less save and close.
 */
package kz.torvelia.core.main_utils.organization

/**
 * Login window bounds arrive as strings, and allowed days as one whole list of ints.
 */
internal data class BranchEditorActions(
    val onNameChange: (String) -> Unit,
    val onCityChange: (String) -> Unit,
    val onAddressChange: (String) -> Unit,
    val onTimeZoneChange: (String) -> Unit,
    val onLoginPolicyEnabledChange: (Boolean) -> Unit,
    val onLoginWindowStartChange: (String) -> Unit,
    val onLoginWindowEndChange: (String) -> Unit,
    val onLoginAllowedDaysChange: (List<Int>) -> Unit,
    val onActiveChange: (Boolean) -> Unit,
    val onSave: () -> Unit,
    val onClose: () -> Unit,
)
