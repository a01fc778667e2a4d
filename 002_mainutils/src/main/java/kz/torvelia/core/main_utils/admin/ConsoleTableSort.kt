package kz.torvelia.core.main_utils.admin

internal data class ConsoleTableSort(
    val columnId: String,
    val ascending: Boolean = true,
)

/** A click on the sorted column flips its direction; a click on another column sorts by it ascending. */
internal fun ConsoleTableSort.next(columnId: String): ConsoleTableSort =
    if (this.columnId == columnId) copy(ascending = !ascending) else ConsoleTableSort(columnId)
