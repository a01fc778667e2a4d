/*
 * Process-wide map from each key to a state flow holding a selected level. The first call for a
 * key creates its flow, seeded with the value passed in.
 */
package kz.torvelia.core.main_utils

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object SelectedManagementLevelStore {
    private val selections = mutableMapOf<String, MutableStateFlow<String>>()

    /**
     * initial only matters for a new key; an existing flow keeps its value.
     */
    fun state(key: String, initial: String): StateFlow<String> =
        flowFor(key, initial).asStateFlow()

    fun set(key: String, level: String) {
        flowFor(key, level).value = level
    }

    private fun flowFor(key: String, initial: String): MutableStateFlow<String> =
        selections.getOrPut(key) { MutableStateFlow(initial) }
}
