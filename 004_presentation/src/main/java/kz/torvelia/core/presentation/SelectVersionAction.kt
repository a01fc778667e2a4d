/*
 * Returns a lambda that, when invoked, stores version into the versions state.
 */
package kz.torvelia.core.presentation

import androidx.compose.runtime.MutableState

import kz.torvelia.core.operations.ManufacturingRecipe

internal fun SelectVersionAction(version: ManufacturingRecipe, versions: MutableState<ManufacturingRecipe?>) = {
    versions.value = version
}
