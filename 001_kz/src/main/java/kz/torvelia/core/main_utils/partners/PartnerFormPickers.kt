/*
 * The pieces the partner form sections call: menu items of the branch, employee-branch, responsible
 * and role pickers (each writes the chosen id and name into the form's states and closes its menu),
 * the location button's label, colour and request, and the coordinate pair read from a typed
 * "lat, lon" text or a map link.
 */
package kz.torvelia.core.main_utils.partners

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import kz.torvelia.core.getGeoDiagnosticsSnapshot
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.employees.employeeRoles
import kz.torvelia.core.operations.OperationBranchDto
import kz.torvelia.core.operations.OperationUserDto
import kz.torvelia.core.theme.OptioThemeColors
import kz.torvelia.core.theme.optioColors

@Composable
internal fun BranchMenuItems(
    selectedBranchId: MutableState<String>,
    selectedBranchName: MutableState<String>,
    branches: List<OperationBranchDto>,
    colors: OptioThemeColors,
    isBranchesExpanded: MutableState<Boolean>,
) {
    branches.forEach { branch -> PickMenuItem(branch.id, branch.name, selectedBranchId, selectedBranchName, isBranchesExpanded, colors) }
}

/** One entry of an id/name picker: choosing it keeps both and closes the menu. */
@Composable
private fun PickMenuItem(
    id: String,
    name: String,
    selectedId: MutableState<String>,
    selectedName: MutableState<String>,
    isExpanded: MutableState<Boolean>,
    colors: OptioThemeColors,
) {
    DropdownMenuItem(
        text = { Text(name, color = colors.textPrimary) },
        onClick = {
            selectedId.value = id
            selectedName.value = name
            isExpanded.value = false
        },
    )
}

/** The employee's branch menu starts with the initial branch when the list lacks it. */
@Composable
internal fun EmployeeBranchMenuItems(
    initialBranchId: String,
    initialBranchName: String,
    selectedBranchId: MutableState<String>,
    selectedBranchName: MutableState<String>,
    branches: List<OperationBranchDto>,
    colors: OptioThemeColors,
    isBranchesExpanded: MutableState<Boolean>,
) {
    if (initialBranchId.isNotBlank() && branches.none { it.id == initialBranchId }) {
        PickMenuItem(initialBranchId, initialBranchName, selectedBranchId, selectedBranchName, isBranchesExpanded, colors)
    }
    BranchMenuItems(selectedBranchId, selectedBranchName, branches, colors, isBranchesExpanded)
}

@Composable
internal fun ResponsibleMenuItems(
    selectedId: MutableState<String>,
    selectedName: MutableState<String>,
    employees: List<OperationUserDto>,
    colors: OptioThemeColors,
    isExpanded: MutableState<Boolean>,
) {
    employees.forEach { employee -> PickMenuItem(employee.id, employee.fullName, selectedId, selectedName, isExpanded, colors) }
}

@Composable
internal fun RolesDropdownContent(selectedEmployeeRole: MutableState<String>, colors: OptioThemeColors, onDismiss: () -> Unit) {
    employeeRoles.forEach { role ->
        DropdownMenuItem(
            text = { Text(role, color = colors.textPrimary) },
            onClick = {
                selectedEmployeeRole.value = role
                onDismiss()
            },
        )
    }
}

@Composable
internal fun LocationButtonLabel() {
    Text(localizedUiText("Моё местоположение", "Менің орным", "My location", "Konumum"))
}

@Composable
internal fun partnerLocationColor(state: PartnerLocationUxState): Color = when (state) {
    PartnerLocationUxState.Precise -> optioColors().success
    PartnerLocationUxState.LastKnown, PartnerLocationUxState.Idle -> optioColors().textSecondary
    PartnerLocationUxState.NoPermission, PartnerLocationUxState.NoGps -> optioColors().danger
}

/**
 * Reads the current position; on the desktop the live reader finds none and the recent cached fix
 * is used, reported as last known. With neither, the state is NoGps and the coordinates stay as
 * they are.
 */
internal suspend fun requestPartnerLocation(setUx: (PartnerLocationUxState) -> Unit, setMessage: (String) -> Unit, coordsSink: (String) -> Unit) {
    val location = getGeoDiagnosticsSnapshot()
    val current = location.currentCoordinates
    if (current == null) {
        setUx(PartnerLocationUxState.NoGps)
        setMessage(localizedUiText("Местоположение не определено", "Орын анықталмады", "Location not available", "Konum alınamadı"))
        return
    }
    setUx(if (current == location.lastKnownCoordinates) PartnerLocationUxState.LastKnown else PartnerLocationUxState.Precise)
    setMessage(localizedUiText("Координаты получены", "Координаттар алынды", "Coordinates received", "Koordinatlar alındı"))
    coordsSink("${current.latitude}, ${current.longitude}")
}

/** The first "lat, lon" pair in the text (a typed pair or a map link's `q=`/`@` part); none gives null. */
internal fun parseCoordinatePair(text: String): Pair<Double, Double>? {
    val match = Regex("""(-?\d{1,3}\.\d+)\s*,\s*(-?\d{1,3}\.\d+)""").find(text) ?: return null
    return match.groupValues[1].toDouble() to match.groupValues[2].toDouble()
}
