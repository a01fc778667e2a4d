/*
 * Wraps MfgCardContent in an MfgCard so the card can be emitted as one item of a lazy list. All
 * fifteen parameters pass through unchanged, so both functions share the caller's state objects,
 * and any change to MfgCardContent's parameter list must be repeated here.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import kz.torvelia.core.operations.ManufacturingRecipe
import kz.torvelia.core.operations.ManufacturingWorkspace

@Composable
internal fun LazyItemScope.MfgItemContent(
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
    MfgCard {
        // Arguments are positional, and several share a type (warehouse, from and to are all
        // MutableState<String>), so a swapped order would still compile.
        MfgCardContent(
            recipesOnly,
            desktop,
            tab,
            filtersOpen,
            workspace,
            warehouse,
            loading,
            scope,
            load,
            from,
            to,
            loadError,
            recipe,
            editingRecipe,
            planning
        )
    }
}
