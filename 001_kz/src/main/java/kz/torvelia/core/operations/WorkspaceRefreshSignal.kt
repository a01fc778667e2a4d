/*
 * Broadcasts workspace refresh requests as a strictly increasing Long held in a StateFlow, so
 * collectors of events react to every request.
 */
package kz.torvelia.core.operations

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kz.torvelia.core.getPlatformTimeMillis
import kotlin.math.max

object WorkspaceRefreshSignal {
    private val _events = MutableStateFlow(0L)
    val events: StateFlow<Long> = _events.asStateFlow()

    // Always advances the value so that collectors see a new emission even for repeated timestamps.
    fun request(now: Long = getPlatformTimeMillis()) {
        // E.g. a current value of 100 and now of 50 yields 101.
        _events.value = max(now, _events.value + 1L)
    }
}
