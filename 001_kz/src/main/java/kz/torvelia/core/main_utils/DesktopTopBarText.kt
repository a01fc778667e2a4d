/*
 * Private enum whose constants name desktop top-bar texts, covering branch and refresh status and
 * search hints and placeholders.
 */
package kz.torvelia.core.main_utils

internal enum class DesktopTopBarText {
    Branches,
    Updated,
    DataAvailable,
    ClickRowHint,
    CommandsAndSearch,
    Level,
    LevelAdmin,
    ModuleErrors,
    NoData,
    NoRefresh,
    NothingFound,
    Objects,
    Refreshing,
    SearchEmptyHint,
    SearchPlaceholder,
    SyncShort
}
