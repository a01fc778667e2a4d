/*
 * Keeps the open screens as tabs, a parallel list of refresh keys and the selected index, all as
 * Compose state so readers recompose on change. Navigation selects a matching open tab, replaces
 * the selected tab's screen, or appends a tab, and the two lists are always changed together so
 * their indices match.
 */
package kz.torvelia.core.presentation.component

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kz.torvelia.core.presentation.Screen

/**
 * Управляет логикой вкладок.
 */
class TabNavigator(initialScreen: Screen = Screen.Dashboard) {

    private val _openTabs = mutableStateListOf<Screen>(initialScreen)
    val openTabs: List<Screen> get() = _openTabs

    /**
     * One key per tab, starting at 0; bumping it signals that the tab's content should be rebuilt.
     */
    private val _refreshKeys = mutableStateListOf<Int>(0)

    var selectedTabIndex by mutableStateOf(0)
        private set

    val selectedRefreshKey: Int
        get() {
            // An index outside the key list reports 0.
            if (_refreshKeys.isEmpty() || selectedTabIndex !in _refreshKeys.indices) return 0
            return _refreshKeys[selectedTabIndex]
        }

    /** Обычный переход или открытие в новой вкладке (с проверкой на дубли) */
    fun navigate(screen: Screen, isControlPressed: Boolean) {
        val existingIndex = findExistingIndex(screen)

        if (existingIndex != -1) {
            selectedTabIndex = existingIndex
        } else {
            if (isControlPressed) {
                createNewTab(screen)
            } else {
                // Replacing in place bumps the key so the same slot shows fresh content.
                _openTabs[selectedTabIndex] = screen
                _refreshKeys[selectedTabIndex] += 1
            }
        }
    }

    fun createNewTab(screen: Screen = Screen.NewTab) {
        val existingIndex = findExistingIndex(screen)
        if (existingIndex != -1) {
            selectedTabIndex = existingIndex
        } else {
            _openTabs.add(screen)
            _refreshKeys.add(0)
            selectedTabIndex = _openTabs.lastIndex
        }
    }

    fun refreshSelectedTab() {
        if (_refreshKeys.isNotEmpty()) {
            _refreshKeys[selectedTabIndex] += 1
        }
    }

    fun resetTo(screen: Screen) {
        _openTabs.clear()
        _openTabs.add(screen)
        _refreshKeys.clear()
        _refreshKeys.add(0)
        selectedTabIndex = 0
    }

    fun closeTab(index: Int) {
        // The last remaining tab is never closed.
        if (_openTabs.size <= 1) return

        val isClosingCurrent = (index == selectedTabIndex)

        _openTabs.removeAt(index)
        _refreshKeys.removeAt(index)

        // Example: tabs 0..3 with 3 selected; closing 1 selects 2, and closing 3 selects 2, the
        // new last index.
        selectedTabIndex = when {
            isClosingCurrent -> index.coerceAtMost(_openTabs.lastIndex)
            index < selectedTabIndex -> selectedTabIndex - 1
            selectedTabIndex >= _openTabs.size -> _openTabs.lastIndex
            else -> selectedTabIndex
        }
    }

    private fun findExistingIndex(screen: Screen): Int {
        return _openTabs.indexOfFirst {
            // OrderDetails tabs match only on equal orderId, so each order can have its own tab;
            // other screens match by class alone.
            if (screen is Screen.OrderDetails && it is Screen.OrderDetails) {
                it.orderId == screen.orderId
            } else {
                it::class == screen::class
            }
        }
    }
}
