/*
 * Holds one process-wide blocked flag that any code can set and any collector observes as a
 * StateFlow.
 */
package kz.torvelia.core.main_utils

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object MobileModalInteractionGuard {
    private val _blocked = MutableStateFlow(false)
    val blocked: StateFlow<Boolean> = _blocked.asStateFlow()

    /**
     * Setting the current value again emits nothing.
     */
    fun setBlocked(blocked: Boolean) {
        _blocked.value = blocked
    }
}
