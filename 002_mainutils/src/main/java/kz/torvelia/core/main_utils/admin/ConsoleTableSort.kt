package kz.torvelia.core.main_utils.admin

internal data class ConsoleTableSort(
    val columnId: String,
    val ascending: Boolean = true,
)
