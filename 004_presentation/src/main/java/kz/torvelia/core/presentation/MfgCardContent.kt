/*
 * Renders the header of the manufacturing card: tab chips, a mobile filters toggle, warehouse and
 * load controls, a reload button after a failed load, and desktop buttons for new recipes and
 * planning. Every piece of state is a MutableState owned by the caller. The buttons here only
 * write flags such as editingRecipe, planning or filtersOpen, and the caller reacts to those. When
 * recipesOnly is true, everything is hidden except the new-recipe button and the error text.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import kotlin.Result

import kotlinx.coroutines.CoroutineScope

import kz.torvelia.core.operations.ManufacturingRecipe
import kz.torvelia.core.operations.ManufacturingWorkspace
import kz.torvelia.core.theme.optioColors

@Composable
internal fun ColumnScope.MfgCardContent(
    recipesOnly: Boolean,
    desktop: Boolean,
    tab: MutableState<MfgTab>,
    filtersOpen: MutableState<Boolean>,
    workspace: MutableState<ManufacturingWorkspace>,
    warehouse: MutableState<String>,
    loading: MutableState<Boolean>,
    scope: CoroutineScope,
    load: suspend (String, String, String) -> Result<ManufacturingWorkspace>,
    from: MutableState<String>,
    to: MutableState<String>,
    loadError: MutableState<String?>,
    recipe: MutableState<ManufacturingRecipe?>,
    editingRecipe: MutableState<Boolean>,
    planning: MutableState<Boolean>
) {
    if (!recipesOnly) FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        TabChips(desktop, tab)
    }
    // The toggle exists only on mobile, so on desktop the filter rows appear only if the caller
    // sets filtersOpen itself.
    if (!recipesOnly && !desktop) TextButton({ filtersOpen.value = !filtersOpen.value }) {
        FiltersToggleLabel(workspace, warehouse)
    }

    if (!recipesOnly && filtersOpen.value) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            WarehouseChips(warehouse, loading, workspace)
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            with(ManufacturingWorkspaceFlowContent(scope, load, warehouse, from, to, loading, loadError, workspace)) { Content() }
        }
    }

    // Shown only when the last load failed and the filter panel is closed. It reruns
    // loadWorkspaceAction with the current warehouse, from and to, and is disabled while a load is
    // running.
    if (!recipesOnly && !filtersOpen.value && loadError.value != null) {
        TextButton(
            { refreshWorkspace(scope, loading, loadError, load, warehouse, from, to, workspace) },
            enabled = !loading.value
        ) {
            ReloadLabel()
        }
    }

    if (desktop && workspace.value.canPlan && recipesOnly) {
        // Clearing recipe before raising editingRecipe means the editor opens with no recipe
        // selected.
        Button(
            { recipe.value = null; editingRecipe.value = true },
            enabled = !loading.value
        ) {
            NewRecipeButtonLabel()
        }
    }

    if (desktop && workspace.value.canPlan && !recipesOnly && tab.value == MfgTab.Jobs) {
        // Planning needs at least one warehouse and one recipe. If either list is empty, a
        // prerequisites hint replaces the Plan button.
        if (workspace.value.warehouses.isEmpty() || workspace.value.recipes.isEmpty()) {
            Text(label(MfgText.Prerequisites))
        } else {
            Button(
                { planning.value = true },
                enabled = !loading.value
            ) {
                PlanButtonLabel()
            }
        }
    }

    // The error text is shown in every mode, including recipesOnly.
    loadError.value?.let { Text(it, color = optioColors().danger) }
}
